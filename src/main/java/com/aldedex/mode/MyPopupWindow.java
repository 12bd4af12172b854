/*
 * Wraps a PopupWindow around either a caller's view or a generated centred TextView, and exposes
 * chained setters for size, focus, touch and content. Both constructors start non-focusable and
 * outside-touchable. The caller sets width and height, may add a translate animation on the
 * content view, then shows the popup below an anchor. One OnListener field serves the click
 * callback of the text variant and the dismiss callback of the view variant.
 */
package com.aldedex.mode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldedex.cloud.R;

/**
 * 创建悬浮窗
 */
public class MyPopupWindow
{
    /**
     * onTextView fires only for the text constructor. onDismiss is registered only by the View
     * constructor.
     */
    public interface OnListener
    {
        void onTextView(MyPopupWindow popupWindow);

        void onDismiss();
    }

    /**
     * Created in each constructor and never replaced, so every setter acts on the same window.
     */
    private PopupWindow popupWindow;
    private OnListener listener;
    /**
     * The view that setAnimation animates; setView keeps it in step with the window's content.
     */
    private View showView;

    public MyPopupWindow(View view)
    {
        super();
        this.showView = view;
        // This constructor leaves the size at 0x0, so setWidth and setHeight are needed before
        // anything is visible.
        popupWindow = new PopupWindow(showView);
        // Not focusable, so key and input-method events stay with the window underneath.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // The listener is read when dismissal happens, so one set later through setOnListener
        // still receives it.
        popupWindow.setOnDismissListener(() -> {
            if (listener != null)
            {
                listener.onDismiss();
            }
        });
    }

    /**
     * No dismiss listener is set here, so onDismiss never fires for this instance.
     */
    public MyPopupWindow(Context context, String text)
    {
        super();
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // Red text on a gray background; size 20 is in scaled pixels, the unit
        // TextView.setTextSize(float) uses.
        tv.setTextColor(context.getResources().getColor(R.color.red));
        tv.setTextSize(20f);
        tv.setBackgroundColor(context.getResources().getColor(R.color.gray));
        // Passes this so the listener can dismiss the popup itself.
        tv.setOnClickListener(v -> {
            if (listener != null)
                listener.onTextView(this);
        });
        this.showView = tv;
        popupWindow = new PopupWindow(showView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
    }

    /**
     * 创建平移动画，坐标均相对本身
     *
     * @param fromY y轴起始位置
     * @param toY   y轴结束位置
     * @param fromX x轴起始位置
     * @param toX   x轴结束位置
     */
    private Animation createTranslateAnimation(final float fromY
            , float toY
            , final float fromX
            , final float toX
    )
    {
        // RELATIVE_TO_SELF makes each value a fraction of the view's own size, e.g. fromX 1f
        // starts one full width to the right.
        Animation mAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        // Every translate lasts 500 ms and slows toward its end.
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new DecelerateInterpolator());//动画效果
        return mAnimation;
    }

    public void dismiss()
    {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    public int getPWHeight()
    {
        // Measuring with UNSPECIFIED gives the content's natural height, independent of setHeight
        // and usable before show.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return popupWindow.getContentView().getMeasuredHeight();
    }

    public PopupWindow getPopupWindow()
    {
        return popupWindow;
    }

    /**
     * 默认动画效果：从右侧水平滑入
     */
    public MyPopupWindow setAnimation()
    {
        // Starts one width to the right and slides into place with Y unchanged.
        showView.setAnimation(createTranslateAnimation(0, 0, 1f, 0));
        return this;
    }

    /**
     * 传入动画坐标，坐标均相对本身
     *
     * @param fromY y轴起始位置
     * @param toY   y轴结束位置
     * @param fromX x轴起始位置
     * @param toX   x轴结束位置
     */
    public MyPopupWindow setAnimation(final float fromY
            , float toY
            , final float fromX
            , final float toX
    )
    {
        // Arguments arrive Y first; createTranslateAnimation reorders them for TranslateAnimation,
        // which takes X first.
        showView.setAnimation(createTranslateAnimation(fromY, toY, fromX, toX));
        return this;
    }

    public MyPopupWindow setBackgroundDrawable(Drawable background)
    {
        popupWindow.setBackgroundDrawable(background);
        return this;
    }

    /**
     * Unboxed for PopupWindow, so a null focusable throws NullPointerException; the same holds for
     * setOutsideTouchable.
     */
    public MyPopupWindow setFocusable(Boolean focusable)
    {
        popupWindow.setFocusable(focusable);
        return this;
    }

    public MyPopupWindow setHeight(int height)
    {
        popupWindow.setHeight(height);
        return this;
    }

    public MyPopupWindow setOnListener(OnListener listener)
    {
        this.listener = listener;
        return this;
    }

    public MyPopupWindow setOutsideTouchable(Boolean outsideTouchable)
    {
        popupWindow.setOutsideTouchable(outsideTouchable);
        return this;
    }

    /**
     * Later setAnimation calls target the new view. The click listener from the text constructor
     * does not carry over.
     */
    public MyPopupWindow setView(View view)
    {
        this.showView = view;
        popupWindow.setContentView(view);
        return this;
    }

    public MyPopupWindow setWidth(int width)
    {
        popupWindow.setWidth(width);
        return this;
    }

    public void show(View v, int x, int y)
    {
        // Shows below the anchor v, shifted by x and y pixels, with the default gravity.
        popupWindow.showAsDropDown(v, x, y);
    }

    public void show(View v, int x, int y, int gravity)
    {
        // Below KITKAT nothing is shown, because the showAsDropDown overload with gravity needs
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //在指定结点下面显示
            popupWindow.showAsDropDown(v, x, y, gravity);
        }
    }

}
