package com.rendara.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class MyGradientDrawable {

    /**
     * 圆角矩形
     */
    public static GradientDrawable roundRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
