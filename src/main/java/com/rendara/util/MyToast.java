/*
 * Wraps ToastUtils. init must run once with the Application before show is used, and it places
 * toasts at the bottom with a vertical offset of 100.
 */
package com.rendara.util;

import android.app.Application;
import android.view.Gravity;

import com.hjq.toast.ToastUtils;
import com.aldedex.cloud.R;

public class MyToast {

    public static void init(Application application) {
        ToastUtils.init(application);
        ToastUtils.setGravity(Gravity.BOTTOM, 0, 100);
    }

    public static void show(String msg) {
        ToastUtils.show(msg);
    }
}
