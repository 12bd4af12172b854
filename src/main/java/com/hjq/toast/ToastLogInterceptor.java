package com.hjq.toast;

import android.util.Log;

import toastconfig.ToastInterceptorContract;

/**
 * 调试包中把 Toast 的内容写入日志，不拦截
 */
public class ToastLogInterceptor implements ToastInterceptorContract {

    @Override
    public boolean intercept(CharSequence text) {
        if (d_2.d()) {
            Log.i("Toaster", text.toString());
        }
        return false;
    }
}
