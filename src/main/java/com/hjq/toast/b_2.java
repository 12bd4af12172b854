package com.hjq.toast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通知服务的代理：Toast 以系统包名排队，关闭了通知权限的应用也能显示 Toast
 */
final class b_2 implements InvocationHandler {
    private final Object a;

    b_2(Object service) {
        a = service;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (("enqueueToast".equals(name) || "enqueueToastEx".equals(name) || "cancelToast".equals(name))
                && args != null && args.length > 0 && args[0] instanceof String) {
            args[0] = "android";
        }
        try {
            return method.invoke(a, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
