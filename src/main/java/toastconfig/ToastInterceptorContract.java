package toastconfig;

/**
 * Toast 拦截器：返回 true 时不显示
 */
public interface ToastInterceptorContract {

    boolean intercept(CharSequence text);
}
