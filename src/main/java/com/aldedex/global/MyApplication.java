/*
 * Runs once per process. It saves the application context for static access, sets up the thread
 * pool, logging and toasts in the required order, then starts X5ProcessInitService.
 */
package com.aldedex.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.aldedex.server.X5ProcessInitService;
import com.rendara.util.CachedThreadPoolUtils;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;

/**
 * 应用入口：进程启动时执行一次的初始化
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getContext callers depend on that having happened.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // QLog.init 在线程池中清理旧日志，线程池要先创建
        CachedThreadPoolUtils.getInstance().initExecutor();
        QLog.init(this);
        MyToast.init(this);

        // 预加载X5内核
        startService(new Intent(this, X5ProcessInitService.class));
    }
}
