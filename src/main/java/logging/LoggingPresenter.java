/*
 * A presenter for the log page whose one job is outlining tabs: each call builds a new
 * GradientDrawable with a 5 dp corner radius and a 1 dp stroke in the given colour resource,
 * converting both sizes through MyGradientDrawable.dpToPx against the view's context.
 */
package logging;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.aldedex.base.BasePresenter;
import com.rendara.util.MyGradientDrawable;

/**
 * Presenter of the app log page.
 */
public class LoggingPresenter extends BasePresenter<LoggingView> {

    public LoggingPresenter(LoggingView view) {
        super(view);
    }

    /**
     * Outlines a tab in the given colour resource; the selected tab gets the same colour as its
     * text.
     */
    public void setBackgroundColorRes(View view, int colorRes) {
        // A new drawable on each call, so tabs never share one mutable background.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(MyGradientDrawable.dpToPx(getViewContext(), 5));
        drawable.setStroke(MyGradientDrawable.dpToPx(getViewContext(), 1), getColor(colorRes));
        view.setBackground(drawable);
    }
}
