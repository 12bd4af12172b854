/*
 * Context helpers: finding the Activity behind a context and reading the app's version name.
 */
package com.rendara.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

public class SystemInfo {

    /**
     * context 所属的 Activity（对话框、主题包装的 context 逐层取 base context），没有时为 null
     */
    public static Activity getCurrentActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Unwraps one layer per pass; an Application's base context is not a ContextWrapper,
            // so for it the loop ends and null is returned.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            QLog.debug("获取版本号出错：" + e.getMessage());
            // An empty string stands in for a missing package, so callers never see the checked
            // exception.
            return "";
        }
    }
}
