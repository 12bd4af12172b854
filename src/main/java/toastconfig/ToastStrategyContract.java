/*
 * A strategy is registered with an Application, bound to a style through bindStyle, and shows text
 * through showToast.
 */
package toastconfig;

import android.app.Application;

/**
 * Toast 显示策略
 */
public interface ToastStrategyContract {

    void registerStrategy(Application application);

    void bindStyle(ToastStyleContract<?> style);

    /**
     * @param duration 显示时长（毫秒），小于等于零时用样式的时长
     */
    void showToast(CharSequence text, long duration);
}
