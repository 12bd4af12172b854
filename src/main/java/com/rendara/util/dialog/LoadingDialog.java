/*
 * Shows a non-cancelable loading dialog with an animated icon and an optional tip, and lets
 * callers change the tip or close it. show builds the dialog, stores it in the dialog field and
 * returns this for chaining. setTipsText and dismiss act on that field and do nothing while it is
 * null.
 */
package com.rendara.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.aldedex.cloud.R;
import com.rendara.util.QLog;

/**
 * 自定义Loading框
 */

public class LoadingDialog {
    public AlertDialog dialog = null;
    private TextView tipsView;

    public void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                // The field is cleared only after a dismissal that did not throw; if dismiss
                // throws, the error is logged and the field keeps the old dialog.
                dialog = null;
            } catch (Exception e) {
                QLog.debug("关闭LoadingDialog出错：" + e.getMessage());
            }
        }
    }

    public LoadingDialog show(Context context, String tips) {
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialog_style))
                .setCancelable(false).create();
        // When the context is not a live Activity, the dialog is still built and filled but never
        // shown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        dialog.setContentView(R.layout.dialog_loading);
        ImageFilterView iv_loadingProgressbar = dialog.findViewById(R.id.iv_icon);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.img_animation);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        iv_loadingProgressbar.setAnimation(animation);
        tipsView = dialog.findViewById(R.id.tv_tips);
        // A null tip keeps whatever text the layout already has.
        if (tips != null) {
            tipsView.setText(tips);
        }
        return this;
    }

    public void setTipsText(String tipsText) {
        if (dialog != null && tipsView != null && tipsText != null) {
            tipsView.setText(tipsText);
        }
    }
}
