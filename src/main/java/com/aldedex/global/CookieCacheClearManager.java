/*
 * Wipes web state for the com.tencent.smtt web engine: all cookies, flushed to storage, then every
 * WebView cache.
 */
package com.aldedex.global;

import android.content.Context;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 清除网页的 cookie 和缓存（退出登录、注销账号时）
 */
public class CookieCacheClearManager {

    public void clearCookieCache(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // flush persists the removal so that it holds after the process ends.
        cookieManager.flush();
        QbSdk.clearAllWebViewCache(context, true);
    }
}
