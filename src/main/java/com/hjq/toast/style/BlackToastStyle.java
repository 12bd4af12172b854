package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import toastconfig.ToastStyleContract;

/**
 * 默认样式：黑底白字，居中
 */
public class BlackToastStyle implements ToastStyleContract<TextView> {

    @Override
    public TextView createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView textView = new TextView(context);
        textView.setId(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) (12 * density);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEC000000);
        background.setCornerRadius(10 * density);
        textView.setBackground(background);
        return textView;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public float getHorizontalMargin() {
        return 0;
    }

    @Override
    public float getVerticalMargin() {
        return 0;
    }

    @Override
    public int getDuration() {
        return Toast.LENGTH_SHORT;
    }

}
