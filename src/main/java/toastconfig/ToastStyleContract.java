package toastconfig;

import android.content.Context;
import android.view.View;

/**
 * Toast 样式：视图、位置和显示时长
 */
public interface ToastStyleContract<V extends View> {

    V createView(Context context);

    int getGravity();

    int getXOffset();

    int getYOffset();

    float getHorizontalMargin();

    float getVerticalMargin();

    int getDuration();
}
