/*
 * Static helpers that build a solid rounded-rectangle drawable and convert dp to pixels.
 */
package com.rendara.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

public class MyGradientDrawable {

    /**
     * 纯色圆角矩形
     */
    public static GradientDrawable roundRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The radius is in pixels; pass the result of dpToPx for a size given in dp.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 2.75 gives
        // 13.75 + 0.5 = 14.25, so 14 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
