/*
 * Logs each toast's text under the ToastLog tag when the app is debuggable, then returns false so
 * the toast is still shown.
 */
package com.hjq.toast;

import android.util.Log;

import toastconfig.ToastInterceptorContract;

/**
 * 可调试的应用把每个 Toast 的文字写入日志，不拦截
 */
public class ToastLogInterceptor implements ToastInterceptorContract {

    @Override
    public boolean intercept(CharSequence text) {
        if (ToastUtils.isDebugMode()) {
            Log.i("ToastLog", text.toString());
        }
        return false;
    }
}
