package com.hjq.toast;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.hjq.toast.style.BlackToastStyle;

import toastconfig.ToastInterceptorContract;
import toastconfig.ToastStrategyContract;
import toastconfig.ToastStyleContract;
import toaststyle.DurationToastStyle;
import toaststyle.PositionedToastStyle;

/**
 * Toast 工具类
 */

public final class d_2 {

    private static ToastInterceptorContract d;
    private static Application a;
    private static ToastStrategyContract b;
    private static ToastStyleContract<?> c;
    private static Boolean e;

    private d_2() {
        // 这个类不能创建对象
    }

    /**
     * Reuses the current style c; on the first call c is null, so BlackToastStyle is used.
     */
    public static void a(Application application) {
        c(application, c);
    }

    public static void b(Application application, ToastStrategyContract strategy, ToastStyleContract<?> style) {
        // Set first, because g passes it to registerStrategy.
        d_2.a = application;
        g(strategy == null ? new ToastStrategy() : strategy);
        h(style == null ? new BlackToastStyle() : style);
    }

    public static void c(Application application, ToastStyleContract<?> style) {
        b(application, null, style);
    }

    static boolean d() {
        if (e == null) {
            // Computed once and cached; a must already be set by b(...).
            e = ((a.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        return e;
    }

    public static void e(int text, int xoffset, int yOffset) {
        f(text,xoffset,yOffset,0,0);
    }

    /**
     * Requires b(...) first, since b and c are read here. e(...) passes margins of 0.
     */
    public static void f(int text, int xoffset, int yOffset,float xMargin, float yMargin) {
        b.bindStyle(new PositionedToastStyle(c,text,xoffset,yOffset,xMargin,yMargin));
    }

    /**
     * Registers with the current a, which is still null if this runs before b(...).
     */
    public static void g(ToastStrategyContract strategy) {
        d_2.b = strategy;
        strategy.registerStrategy(a);
    }

    public static void h(ToastStyleContract<?> style) {
        // Stored before binding, so later wrappers in f and i build on this style.
        d_2.c = style;
        b.bindStyle(style);
    }
    public static void i(int duration) {
        if (duration <= 0) {
            // 不允许显示的时长小于或等于零
            return;
        }
        // Wraps the current style, so each call nests another DurationToastStyle around the
        // previous one.
        h(new DurationToastStyle(duration, c));
    }

    /**
     * 显示一个 Toast
     *
     * @param text          需要显示的文本
     */
    public static void j(CharSequence text) {
        // 显示一个普通的Toast
        k(text, 0);
    }

    private static void k(CharSequence text, long duration) {
        // Null or empty text is dropped without showing anything.
        if (text == null || text.length() == 0) {
            return;
        }
        // The log interceptor is created lazily on the first show.
        if (d == null) {
            d = new ToastLogInterceptor();
        }

        if (d.intercept(text)) {
            // 如果这个 Toast 被拦截了，就不进行显示
            return;
        }

        // b must have been set through b(...) beforehand.
        b.showToast(text,duration);
    }


}
