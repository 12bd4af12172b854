/*
 * Gives views on the user-related pages a rounded outline: each call builds a new GradientDrawable
 * with a 5 dp radius and a 1 dp stroke. The stroke colour comes from the theme attribute theme_bar
 * through GlobalVariable.getAttrColor.
 */
package mvp;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.aldedex.base.BasePresenter;
import com.aldedex.cloud.R;
import com.aldedex.global.GlobalVariable;
import com.rendara.util.MyGradientDrawable;

/**
 * Presenter of the user, record, update and web pages.
 */
public class UserPresenter extends BasePresenter<UserView> {

    public UserPresenter(UserView view) {
        super(view);
    }

    /**
     * Gives a button or input field a rounded outline in the current theme's colour.
     */
    public void setupView(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(MyGradientDrawable.dpToPx(getViewContext(), 5));
        // The colour is resolved on every call, so a view set up after a theme change is outlined
        // in the new theme's colour.
        drawable.setStroke(MyGradientDrawable.dpToPx(getViewContext(), 1),
                GlobalVariable.getAttrColor(getViewContext(), R.attr.theme_bar));
        view.setBackground(drawable);
    }
}
