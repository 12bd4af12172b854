/*
 * Describes a toast: the view to create, its placement (gravity, offsets, margins) and how long it
 * shows. V is the view type that createView returns.
 */
package toastconfig;

import android.content.Context;
import android.view.View;

/**
 * Toast 样式：视图、位置和显示时长
 */
public interface ToastStyleContract<V extends View> {

    /**
     * 创建 Toast 的视图，文字显示在 id 为 android.R.id.message 的 TextView 中
     */
    V createView(Context context);

    int getGravity();

    int getXOffset();

    int getYOffset();

    float getHorizontalMargin();

    float getVerticalMargin();

    /**
     * 显示时长（毫秒）
     */
    int getDuration();
}
