package toaststyle;

import android.content.Context;
import android.view.View;

import toastconfig.ToastStyleContract;

/**
 * 在另一个样式的基础上指定显示时长（毫秒）
 */
public class DurationToastStyle implements ToastStyleContract<View> {

    private final int duration;
    private final ToastStyleContract<?> style;

    public DurationToastStyle(int duration, ToastStyleContract<?> style) {
        this.duration = duration;
        this.style = style;
    }

    @Override
    public View createView(Context context) {
        return style.createView(context);
    }

    @Override
    public int getGravity() {
        return style.getGravity();
    }

    @Override
    public int getXOffset() {
        return style.getXOffset();
    }

    @Override
    public int getYOffset() {
        return style.getYOffset();
    }

    @Override
    public float getHorizontalMargin() {
        return style.getHorizontalMargin();
    }

    @Override
    public float getVerticalMargin() {
        return style.getVerticalMargin();
    }

    @Override
    public int getDuration() {
        return duration;
    }
}
