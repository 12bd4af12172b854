/*
 * A base for style decorators. Every ToastStyleContract method forwards to the wrapped style, so a
 * subclass overrides only what it changes. createView hands back the wrapped view as a plain View,
 * which is why this class fixes its own type parameter to View whatever the wrapped style's type
 * is.
 */
package toaststyle;

import android.content.Context;
import android.view.View;

import toastconfig.ToastStyleContract;

/**
 * 包装另一个样式，未改写的部分沿用它
 */
abstract class WrapperToastStyle implements ToastStyleContract<View> {
    private final ToastStyleContract<?> style;

    /**
     * Package-private, as is the class, so only wrappers in toaststyle can extend it.
     */
    WrapperToastStyle(ToastStyleContract<?> style) {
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
        return style.getDuration();
    }
}
