package com.rendara.util;

import android.app.Application;
import android.view.Gravity;

import com.hjq.toast.d_2;
import com.aldedex.cloud.R;

public class MyToast {

    public static void init(Application application) {
        d_2.a(application);
        d_2.e(Gravity.BOTTOM, 0, 100);
    }

    public static void show(String msg) {
        d_2.j(msg);
    }
}
