package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import toastconfig.ToastStrategyContract;
import toastconfig.ToastStyleContract;

/**
 * 默认策略：在主线程用当前样式显示 Toast，新的 Toast 取代还在显示的那个
 */
public class ToastStrategy implements ToastStrategyContract {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private ToastStyleContract<?> style;
    private c_2 toast;

    @Override
    public void registerStrategy(Application application) {
        this.application = application;
    }

    @Override
    public void bindStyle(ToastStyleContract<?> style) {
        this.style = style;
    }

    @Override
    public void showToast(CharSequence text, long delayMillis) {
        handler.postDelayed(() -> {
            if (toast != null) {
                toast.cancel();
            }
            View view = style.createView(application);
            TextView message = view instanceof TextView ? (TextView) view : (TextView) view.findViewById(android.R.id.message);
            message.setText(text);
            toast = new c_2(application);
            toast.setView(view);
            toast.setGravity(style.getGravity(), style.getXOffset(), style.getYOffset());
            toast.setMargin(style.getHorizontalMargin(), style.getVerticalMargin());
            toast.setDuration(style.getDuration());
            toast.show();
        }, delayMillis);
    }
}
