package toastconfig;

/**
 * Toast 拦截器
 */
public interface ToastInterceptorContract {

    /**
     * @return true 时这个 Toast 不显示
     */
    boolean intercept(CharSequence text);
}
