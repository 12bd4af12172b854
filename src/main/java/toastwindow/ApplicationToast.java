package toastwindow;

import android.app.Application;
import android.widget.Toast;

/**
 * 以 Application 为上下文的 Toast
 */
public class ApplicationToast extends Toast {

    public ApplicationToast(Application application) {
        super(application);
    }
}
