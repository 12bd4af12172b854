/*
 * A toast that, before its first show in the process, reflectively replaces Toast's cached
 * notification service with a NotificationServiceProxy. The original service comes from Toast's
 * private static getService. The proxy implements the hidden INotificationManager interface and is
 * written back into the static sService field. A static flag limits this to one attempt per
 * process, and a service already wrapped by NotificationServiceProxy is left alone.
 */
package com.hjq.toast;

import android.annotation.SuppressLint;
import android.app.Application;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import toastwindow.ApplicationToast;

public class NotificationToast extends ApplicationToast {

    /**
     * Shared by all instances; once true, every later show skips the reflection.
     */
    private static boolean proxyInstalled = false;

    public NotificationToast(Application application) {
        super(application);
    }

    /**
     * 只执行一次：用 NotificationServiceProxy 代理替换 Toast 缓存的通知服务
     */
    @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
    private static void installServiceProxy() {
        if (proxyInstalled) {
            return;
        }
        // Set before the reflection runs, so a failed attempt is never retried in this process.
        proxyInstalled = true;

        try {
            Method getService = Toast.class.getDeclaredMethod("getService");
            getService.setAccessible(true);
            // getService is static, so it is invoked with a null receiver.
            Object iNotificationManager = getService.invoke(null);
            // Nothing to wrap; proxyInstalled is already true, so there is no later retry.
            if (iNotificationManager == null) {
                return;
            }
            Class<?> iNotificationManagerClass = iNotificationManager.getClass();

            // 如果已经是由 NotificationServiceProxy 处理的动态代理，则不再进行修改
            if (Proxy.isProxyClass(iNotificationManagerClass) && Proxy.getInvocationHandler(iNotificationManager) instanceof NotificationServiceProxy) {
                return;
            }

            // Wraps the original service in a NotificationServiceProxy handler behind an INotificationManager proxy.
            Object serviceProxy = Proxy.newProxyInstance(
                    Thread.currentThread().getContextClassLoader(),
                    new Class[]{Class.forName("android.app.INotificationManager")},
                    new NotificationServiceProxy(iNotificationManager));

            // sService is static, so the replacement applies to every later Toast in the process.
            Field sService = Toast.class.getDeclaredField("sService");
            sService.setAccessible(true);
            // Null target because sService is static.
            sService.set(null, serviceProxy);
        } catch (Exception e) {
            // On any reflection failure the original service stays in place and the toast still
            // shows.
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        // The proxy is installed before the first toast is shown.
        installServiceProxy();
        super.show();
    }
}
