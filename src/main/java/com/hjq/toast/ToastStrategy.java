/*
 * Shows toasts through a NotificationToast, always on the main thread; calls from other threads
 * are posted to a main-looper handler. Each show cancels the previous toast, builds a new one from
 * the bound style and maps the requested duration to LENGTH_SHORT or LENGTH_LONG. registerStrategy
 * and bindStyle must run before the first showToast, since show reads both fields.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import toastconfig.ToastStrategyContract;
import toastconfig.ToastStyleContract;

/**
 * 默认的 Toast 显示策略：在主线程显示，新的 Toast 取消上一个
 */
public class ToastStrategy implements ToastStrategyContract {

    /** 系统短 Toast 的显示时长（毫秒），更长的时长用 LENGTH_LONG */
    private static final int SHORT_DURATION_TIMEOUT = 2000;

    /**
     * Bound to the main looper, so posted shows run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private ToastStyleContract<?> style;
    private NotificationToast toast;

    @Override
    public void registerStrategy(Application application) {
        this.application = application;
    }

    @Override
    public void bindStyle(ToastStyleContract<?> style) {
        this.style = style;
    }

    @Override
    public void showToast(CharSequence text, long duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text, duration);
        } else {
            handler.post(() -> show(text, duration));
        }
    }

    private void show(CharSequence text, long duration) {
        if (toast != null) {
            toast.cancel();
        }
        // A duration of 0 or less means the style's own, e.g. showToast(text, 0) with a style of
        // 2000 gives 2000.
        long showDuration = duration > 0 ? duration : style.getDuration();
        toast = new NotificationToast(application);
        toast.setView(style.createView(application));
        toast.setText(text);
        toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
        if (style.getHorizontalMargin() != 0 || style.getVerticalMargin() != 0) {
            toast.setMargin(style.getHorizontalMargin(), style.getVerticalMargin());
        }
        // For example, 3000 ms exceeds 2000 and gives LENGTH_LONG, while exactly 2000 stays
        // LENGTH_SHORT.
        toast.setDuration(showDuration > SHORT_DURATION_TIMEOUT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
