/*
 * Static front for toasts. init stores the application and installs a strategy and style,
 * defaulting to ToastStrategy and BlackToastStyle. show drops empty text, passes the rest through
 * a lazily created ToastLogInterceptor, and hands what is not intercepted to the strategy. The
 * style setters replace or wrap the stored style and rebind it to the strategy, so init must run
 * before any of them and before show.
 */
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

public final class ToastUtils {

    private static ToastInterceptorContract interceptor;
    private static Application application;
    private static ToastStrategyContract strategy;
    private static ToastStyleContract<?> style;
    /**
     * Null means not yet computed; filled on the first isDebugMode call.
     */
    private static Boolean debugMode;

    private ToastUtils() {
        // 这个类不能创建对象
    }

    /**
     * Reuses the current style; on the first call it is null, so BlackToastStyle is used.
     */
    public static void init(Application application) {
        init(application, style);
    }

    public static void init(Application application, ToastStrategyContract strategy, ToastStyleContract<?> style) {
        // Set first, because setStrategy passes it to registerStrategy.
        ToastUtils.application = application;
        // A null strategy or style falls back to the defaults, so init(application) works with
        // nothing else configured.
        setStrategy(strategy == null ? new ToastStrategy() : strategy);
        setStyle(style == null ? new BlackToastStyle() : style);
    }

    public static void init(Application application, ToastStyleContract<?> style) {
        init(application, null, style);
    }

    static boolean isDebugMode() {
        if (debugMode == null) {
            // Computed once and cached; application must already be set by init(...).
            debugMode = ((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        return debugMode;
    }

    public static void setGravity(int gravity, int xoffset, int yOffset) {
        setGravity(gravity,xoffset,yOffset,0,0);
    }

    /**
     * Requires init(...) first to set strategy and style. The overload above passes margins of 0.
     */
    public static void setGravity(int gravity, int xoffset, int yOffset,float xMargin, float yMargin) {
        // The positioned wrapper goes only to the strategy while style keeps the unwrapped one, so
        // a later setStyle or setDuration binds a style without this gravity and these offsets.
        strategy.bindStyle(new PositionedToastStyle(style,gravity,xoffset,yOffset,xMargin,yMargin));
    }

    /**
     * Registers with the current application, which is still null if this runs before init(...).
     */
    public static void setStrategy(ToastStrategyContract strategy) {
        ToastUtils.strategy = strategy;
        strategy.registerStrategy(application);
    }

    public static void setStyle(ToastStyleContract<?> style) {
        // Stored before binding, so later wrappers in setGravity and setDuration build on this style.
        ToastUtils.style = style;
        strategy.bindStyle(style);
    }
    public static void setDuration(int duration) {
        if (duration <= 0) {
            // 不允许显示的时长小于或等于零
            return;
        }
        // Wraps the current style, so each call nests another DurationToastStyle around the
        // previous one.
        setStyle(new DurationToastStyle(duration, style));
    }

    /**
     * 显示一个 Toast
     *
     * @param text          需要显示的文本
     */
    public static void show(CharSequence text) {
        // 显示一个普通的Toast
        show(text, 0);
    }

    /**
     * Reached only from show(text) with duration 0, which ToastStrategy turns into the style's
     * duration; with BlackToastStyle that is 2000, giving LENGTH_SHORT.
     */
    private static void show(CharSequence text, long duration) {
        // Null or empty text is dropped without showing anything.
        if (text == null || text.length() == 0) {
            return;
        }
        // The log interceptor is created lazily on the first show.
        if (interceptor == null) {
            interceptor = new ToastLogInterceptor();
        }

        if (interceptor.intercept(text)) {
            // 如果这个 Toast 被拦截了，就不进行显示
            return;
        }

        // strategy must have been set through init(...) beforehand.
        strategy.showToast(text,duration);
    }


}
