/*
 * Sits between Toast and the system notification service and forwards every call to the wrapped
 * service object. Below Android 10, the toast enqueue and cancel calls have their first argument
 * replaced before forwarding.
 */
package com.hjq.toast;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通知服务的代理：关闭了应用通知时系统不显示应用的 Toast，Android 10 以前以系统包名加入 Toast 队列
 */
final class NotificationServiceProxy implements InvocationHandler {

    private final Object notificationManager;

    NotificationServiceProxy(Object notificationManager) {
        this.notificationManager = notificationManager;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "enqueueToast":
            case "enqueueToastEx":
            case "cancelToast":
                // Android 10 起系统校验包名与调用者是否一致，不再替换
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    args[0] = "android";
                }
                break;
            default:
                break;
        }
        try {
            return method.invoke(notificationManager, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers of the proxy see the service's own
            // exception.
            throw e.getCause();
        }
    }
}
