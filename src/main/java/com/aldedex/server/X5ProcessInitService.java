/*
 * Warms up the QbSdk web core when the service is created and stores under isX5Open whether the X5
 * core loaded. onBind returns null, so clients cannot bind and must start it.
 */
package com.aldedex.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.tencent.smtt.sdk.QbSdk;

public class X5ProcessInitService extends Service {


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        QLog.info("X5ProcessInitService OnBind");
        return null;
    }

    @Override
    public void onCreate() {
        QLog.debug("启动预加载X5");
        // preInit runs on its own and reports back through the callback.
        QbSdk.preInit(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                QLog.debug("预加载X5内核成功："+isX5Core);
                // Both branches write the key, so a later failed load replaces an earlier true.
                if (isX5Core) {
                    SharedPreferencesUtils.putBoolean(getApplicationContext(), "isX5Open", Boolean.TRUE);
                } else {
                    SharedPreferencesUtils.putBoolean(getApplicationContext(), "isX5Open", Boolean.FALSE);
                }
            }
        });
    }

}
