/*
 * Prompts the user to install a newer app version. On confirm it starts the UpdateApkServer
 * service with the download address and opens ShowFragmentActivity. onCreate picks one of two
 * layouts depending on which activity is in front, sizes the window and fills in the version text.
 * The two buttons then either record the version as skipped or launch the update. The
 * OnApkUpdateListener is told true when an update starts and false when skipped or when launching
 * fails, and both paths end by dismissing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.ErrorReporter;

import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.ShowFragmentActivity;
import com.aldedex.mode.ApkUpdateUtils;
import com.aldedex.server.UpdateApkServer;
import com.rendara.util.MyToast;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.SystemInfo;

public class UpdateDialog extends Dialog {
	private final String url;
	private final String newVersion;
	private ApkUpdateUtils.OnApkUpdateListener listener;

	public UpdateDialog(@NonNull Context context, String url, String newVersion, ApkUpdateUtils.OnApkUpdateListener listener) {
		super(context);
		this.url = url;
		this.newVersion = newVersion;
		this.listener = listener;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackground(null);

		try {
			// The layout depends on whether the current activity's simple class name contains
			// "ShowFragmentActivity". Any exception here, such as no current activity being found,
			// is reported and falls back to update_apk_dialog_2.
			if (SystemInfo.getCurrentActivity(getContext()).getClass().getSimpleName().contains("ShowFragmentActivity")) {
				setContentView(R.layout.update_apk_dialog);
			} else {
				setContentView(R.layout.update_apk_dialog_2);
			}
		} catch (Exception e) {
			new ErrorReporter<>(e);
			setContentView(R.layout.update_apk_dialog_2);
		}

		setCanceledOnTouchOutside(false);

		// Width is 90% of the screen in integer math: 1080 pixels gives 10 * 90 = 900.
		getWindow().setLayout(getScreenWidth(getContext()) / 100 * 90, ViewGroup.LayoutParams.WRAP_CONTENT);

		final TextView contentView = findViewById(R.id.tv_update_content);
		// The resource string is a format pattern that takes newVersion as its single argument.
		contentView.setText(String.format(
				getContext().getResources().getString(R.string.update_dialog_new_version),
				newVersion
		));

		findViewById(R.id.tv_cancel).setOnClickListener(this::onSkipClick);
		findViewById(R.id.tv_confirm).setOnClickListener(this::onUpdateClick);
	}

	private void onSkipClick(View view) {
		// Stores the skipped version under the "version" preference key before the listener hears
		// false.
		SharedPreferencesUtils.putString(getContext(), "version", newVersion);
		if (listener != null) {
			listener.onStartUpdate(false);
		}
		dismiss();
	}

	private void onUpdateClick(View view) {
		// onStartUpdate(true) fires before the service starts, so if a later step throws, the
		// listener hears true and then false.
		try {
			if (listener != null) {
				listener.onStartUpdate(true);
			}
			Intent server = new Intent(getContext(), UpdateApkServer.class);
			// With the MyGlobal.isDebugUpdate flag a toast warns of the test flow and a fixed
			// address replaces the given url.
			if (MyGlobal.isDebugUpdate) {
				MyToast.show("警告，使用的是测试环境升级流程");
				server.putExtra("url", "http://203.0.113.2:8081/download/TestApp.apk");
			} else {
				server.putExtra("url", url);
			}
			server.putExtra("newVersion", newVersion);
			getContext().startService(server);
			// Records the version being downloaded in the shared global before the progress
			// activity opens.
			MyGlobal.downVersion = newVersion;
			Bundle bundle=	new Bundle();
			ShowFragmentEntity entity=	new ShowFragmentEntity(9);
			bundle.putSerializable("type", entity);
			Intent intent = new  Intent(getContext(),ShowFragmentActivity.class);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		} catch (Exception e) {
			if (listener != null) {
				listener.onStartUpdate(false);
			}
		}
		// Runs whether or not launching succeeded, so the dialog always closes after a confirm
		// tap.
		dismiss();
	}
}
