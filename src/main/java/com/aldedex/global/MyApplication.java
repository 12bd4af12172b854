package com.aldedex.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.aldedex.server.X5ProcessInitService;
import com.rendara.util.CachedThreadPoolUtils;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;

import app.util.ErrorReporter;

/**
 * 应用入口：初始化线程池、日志、Toast，并启动 X5 内核预加载。
 */
public class MyApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // QLog.init 在线程池中清理旧日志，所以线程池先初始化
        CachedThreadPoolUtils.getInstance().initExecutor();
        QLog.init(this);
        MyToast.init(this);
        try {
            startService(new Intent(this, X5ProcessInitService.class));
        } catch (Exception e) {
            new ErrorReporter<>("启动X5预加载出错", e);
        }
    }
}
