package logging;

import com.aldedex.base.IBaseView;

/**
 * View of the app log page.
 */
public interface LoggingView extends IBaseView {
}
