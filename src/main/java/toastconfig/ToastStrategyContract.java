package toastconfig;

import android.app.Application;

/**
 * Toast 显示策略
 */
public interface ToastStrategyContract {

    void registerStrategy(Application application);

    void bindStyle(ToastStyleContract<?> style);

    void showToast(CharSequence text, long delayMillis);
}
