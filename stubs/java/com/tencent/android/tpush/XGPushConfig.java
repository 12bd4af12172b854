/*
 * Stand-in for the push SDK's XGPushConfig (com.tencent.android.tpush), which no registry serves
 * here: the device token that registerPush stored (in the app's "xg_push" preferences), null when
 * not registered.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.android.tpush.service.cache.CacheManager;

public class XGPushConfig {
    private static final String PREFS = "xg_push";
    private static final String KEY_TOKEN = "token";

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static void setToken(Context context, String token) {
        if (token == null) {
            prefs(context).edit().remove(KEY_TOKEN).apply();
        } else {
            prefs(context).edit().putString(KEY_TOKEN, token).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        CacheManager.setContext(context);
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
