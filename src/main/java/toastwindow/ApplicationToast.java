/*
 * A Toast created on the Application context that keeps the message TextView of the custom view it
 * is given and writes text straight into it. setView must run before setText, because messageView
 * stays null until then.
 */
package toastwindow;

import android.app.Application;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 用 Application 创建的自定义视图 Toast，文字写入视图中 id 为 android.R.id.message 的 TextView
 */
public class ApplicationToast extends Toast {

    private TextView messageView;

    public ApplicationToast(Application application) {
        super(application);
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        // Looked up again whenever the view is replaced; a view with no android.R.id.message
        // leaves the field null.
        messageView = view.findViewById(android.R.id.message);
    }

    /**
     * 系统的 setText 不接受自定义视图的 Toast（Android 11 起），这里直接写入视图
     */
    @Override
    public void setText(CharSequence text) {
        messageView.setText(text);
    }
}
