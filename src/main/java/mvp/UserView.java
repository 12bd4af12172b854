package mvp;

import com.aldedex.base.IBaseView;

/**
 * View of the pages driven by UserPresenter (user, record, update and web pages).
 */
public interface UserView extends IBaseView {
}
