/*
 * Default toast style: inflates toast_custom_view, centres it with no offset or margin, and asks
 * for 2000 ms.
 */
package com.hjq.toast.style;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.aldedex.cloud.R;

import toastconfig.ToastStyleContract;

/**
 * 默认样式：应用的黑底白字 Toast 布局（toast_custom_view），居中，短时长
 */
public class BlackToastStyle implements ToastStyleContract<View> {

    @Override
    public View createView(Context context) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        return LayoutInflater.from(context).inflate(R.layout.toast_custom_view, null);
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
        // Equal to ToastStrategy's 2000 ms threshold without exceeding it, so the toast comes out
        // LENGTH_SHORT.
        return 2000;
    }
}
