/*
 * Stand-in for the push SDK's CacheManager (com.tencent.android.tpush.service.cache), which no
 * registry serves here: the application context the push service was last handed (by any
 * XGPushManager / XGPushConfig call), null before the first.
 */
package com.tencent.android.tpush.service.cache;

import android.content.Context;

public class CacheManager {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /** Called by the push stand-in with each context the app hands it. */
    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
