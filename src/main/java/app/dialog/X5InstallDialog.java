/*
 * Guides installing the X5 browser core from QbSdk, or switching back to the system WebView,
 * inside a two-page dialog: a tips page with OK and No buttons, and a progress page. On OK it
 * either installs an already downloaded apk, or asks the server for the core's URL, downloads it
 * to apkPath and then calls QbSdk.installLocalTbsCore. Network and SDK callbacks never touch views
 * themselves; they send numbered messages through messenger, and handleMessage updates the pages,
 * state and next step. A successful install preloads the core, then restarts the whole app after
 * five seconds.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.MessageHandler;

import com.aldedex.cloud.R;
import com.aldedex.entity.SoftVersionUrlEntity;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;
import com.rendara.util.sd_file.SDFile;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.io.File;

public class X5InstallDialog extends Dialog {
	/**
	 * state decides what OK does in modes 0 and 1. 0 starts an install or a download, 1 leaves OK
	 * with nothing to do while work is in progress, and 3 (error) and 4 (version shown) close the
	 * dialog and call onProceed.
	 */
	private int state = 0; // 当前状态 0：无，1：请求/安装中，3：出错，4：显示内核版本
	/**
	 * Last whole percent sent, so progress messages go out only when the integer percentage
	 * changes.
	 */
	private int progress = 0; // 下载进度
	/**
	 * Chooses the texts in updateTexts and the OK behaviour: 0 and 1 install, 2 switches to the
	 * system core.
	 */
	private int mode = 1; // 配置模式，2：切换系统内核
	private String apkPath; // apk 文件位置
	private ResultListener resultListener;
	private MessageHandler messenger;
	private TbsListener tbsListener;

	private RelativeLayout rootLayout;
	private LinearLayout tipsPage;
	private LinearLayout progressPage;
	private TextView progressText;
	private TextView requestText;
	private TextView titleText;
	private TextView tipText;
	private TextView okText;
	private TextView noText;

	public X5InstallDialog(@NonNull Context context, int mode, ResultListener callback) {
		super(context);
		this.mode = mode;
		this.resultListener = callback;

		// Makes sure the storage directory exists so the download can write x5.tbs.apk there. The
		// same path is later checked and installed from.
		SDFile.getInstance().createDirectory(new File(SDFile.getInstance().getStoragePath(getContext())));
		this.apkPath = SDFile.getInstance().getStoragePath(getContext()) + "/x5.tbs.apk";
		// Every asynchronous result is routed through this handler to handleMessage, which does
		// all the view updates.
		this.messenger = new MessageHandler(this::handleMessage);
	}

	private int dp2px(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 3.0 gives 30 + 0.5 = 30.5, truncated to
		// 30.
		return (int) (dpValue * scale + 0.5f);
	}

	private void downloadX5Core(String url) {
		RetrofitRequest.getInstance().downloadFile(url, apkPath, new IabsRequestBack<Object>() {
			@Override
			public void onDownDataFail(String msg) {
				super.onDownDataFail(msg);
				messenger.sendString(1004, "err", msg);
			}

			@Override
			public void onDownDataSuccess() {
				super.onDownDataSuccess();
				QLog.info("下载完成");
				messenger.sendEmpty(1002);
			}

			@Override
			public void onDownloadDataProgress(long current, long total, boolean done) {
				super.onDownloadDataProgress(current, total, done);
				// Percentage from bytes: 512 of 2048 gives 0.25 * 100 = 25. The cast drops
				// fractions, so 99.9 shows as 99.
				int p = (int) ((1.0 * current) / (1.0 * total) * 100d);
				if (progress != p) {
					progress = p;
					messenger.sendBundle(1001, messenger.makeIntBundle("code", progress));
				}
			}
		});
	}

	/**
	 * Moves to state 3. The only button left is OK, relabelled as close, and tapping it dismisses
	 * and calls onProceed.
	 */
	private void showError(String message) {
		state = 3;
		tipsPage.setVisibility(View.VISIBLE);
		progressPage.setVisibility(View.GONE);
		titleText.setText(getResString(R.string.x5_dialog_title_error));
		tipText.setText(message);
		noText.setVisibility(View.GONE);
		okText.setText(getResString(R.string.x5_dialog_title_close));
	}

	private String getResString(int stringId) {
		return getContext().getResources().getString(stringId);
	}

	private void updateTexts() {
		// Modes 0 and 1 differ only in the tip text; any other mode gets the switch wording and a
		// plain cancel button.
		if (mode == 0) {
			titleText.setText(getResString(R.string.x5_dialog_tips_1));
			tipText.setText(getResString(R.string.x5_dialog_tips_3));
			okText.setText(getResString(R.string.x5_dialog_ok_install));
			noText.setText(getResString(R.string.x5_dialog_no_install));
		} else if (mode == 1) {
			titleText.setText(getResString(R.string.x5_dialog_tips_1));
			tipText.setText(getResString(R.string.x5_dialog_tips_2));
			okText.setText(getResString(R.string.x5_dialog_ok_install));
			noText.setText(getResString(R.string.x5_dialog_no_install));
		} else { // 切换模式
			titleText.setText(getResString(R.string.x5_dialog_tips_1));
			tipText.setText(getResString(R.string.x5_dialog_tips_4));
			okText.setText(getResString(R.string.x5_dialog_stop_ok));
			noText.setText(getResString(R.string.cancel));
		}
	}

	/**
	 * Dismisses first, so the listener runs with the dialog already closed.
	 */
	private void onCancelClick(View view) {
		dismiss();
		if (resultListener != null) {
			resultListener.onCancel();
		}
	}

	private void onOkClick(View view) {
		if (mode == 0 || mode == 1) {
			if (state == 0) {
				// An apk left from an earlier download skips the server request and installs
				// straight away via message 1002.
				if (new SDFile().fileExists(apkPath)) {
					messenger.sendEmpty(1002);
				} else {
					requestDownloadUrl();
				}
			} else if (state == 2) {
				messenger.sendEmpty(1002);
			} else if (state == 3 || state == 4) {
				dismiss();
				if (resultListener != null) {
					resultListener.onProceed();
				}
			}
		} else if (mode == 2) { // 切换系统内核模式
			// Switch mode: reset the SDK, force the system WebView and hide OK. After 3 seconds it
			// reuses the install-success path (1006), which ends in an app restart.
			QbSdk.reset(getContext());
			QbSdk.forceSysWebView();
			tipText.setText(getResString(R.string.x5_dialog_tips_10));
			okText.setVisibility(View.GONE);
			messenger.postWhat(1006, 3000L);
		}
	}

	private void initX5() {
		QbSdk.preInit(getContext(), new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {
			}

			@Override
			public void onViewInitFinished(boolean success) {
				QLog.debug("预加载X5内核成功：" + success);
				if (success) {
					// Writes isX5Open as true or false from the preload result, so an older value
					// is always overwritten.
					SharedPreferencesUtils.putBoolean(getContext(), "isX5Open", Boolean.TRUE);
				} else {
					SharedPreferencesUtils.putBoolean(getContext(), "isX5Open", Boolean.FALSE);
				}
			}
		});
	}

	private void requestDownloadUrl() {
		// Enters state 1 and shows the progress page before the request, so OK does nothing while
		// the request runs.
		state = 1;
		tipsPage.setVisibility(View.GONE);
		progressPage.setVisibility(View.VISIBLE);
		requestText.setText(getResString(R.string.x5_dialog_request));
		RetrofitRequest.getInstance().getSoftVersionUrl(new IabsRequestBack<SoftVersionUrlEntity>() {
			@Override
			public void onRequestSuccess(SoftVersionUrlEntity data) {
				super.onRequestSuccess(data);
				QLog.info("请求成功：" + data.toString());
				// Needs status 0 and a non-empty list. The first entry with soft_type 2 gives the
				// download URL, and finding none is reported as an error through message 1004.
				if (data.getStatus() == 0 && data.getData() != null && data.getData().size() > 0) {
					for (SoftVersionUrlEntity.DataDTO dto: data.getData()) {
						if (dto.getSoft_type() == 2) {
							requestText.setText(getResString(R.string.x5_dialog_download));
							downloadX5Core(dto.getUrl());
							return;
						}
					}
					messenger.sendString(1004, "err", getResString(R.string.x5_dialog_title_error_1) + getResString(R.string.x5_dialog_title_error_1_type));
				} else {
					messenger.sendString(1004, "err", getResString(R.string.x5_dialog_title_error_1) + data.getMessage());
				}
			}

			@Override
			public void onRequestFail(String code, String message) {
				super.onRequestFail(code, message);
				messenger.sendString(1004, "err", getResString(R.string.x5_dialog_title_error_1) + message);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackground(null);
		setContentView(R.layout.x5_install_dialog);
		setCanceledOnTouchOutside(false);

		rootLayout = (RelativeLayout) findViewById(R.id.cl_view);
		tipsPage = (LinearLayout) findViewById(R.id.cl_01);
		progressPage = (LinearLayout) findViewById(R.id.cl_02);
		progressText = (TextView) findViewById(R.id.tv_01);
		requestText = (TextView) findViewById(R.id.tv_02);
		titleText = (TextView) findViewById(R.id.tv_title);
		tipText = (TextView) findViewById(R.id.tv_tip);
		okText = (TextView) findViewById(R.id.tv_ok);
		noText = (TextView) findViewById(R.id.tv_no);

		// Casts the root background to GradientDrawable, recolours it white and adds a 10 dp white
		// stroke.
		GradientDrawable drawable = (GradientDrawable) rootLayout.getBackground();
		drawable.setColor(getContext().getResources().getColor(R.color.white));
		drawable.setStroke(dp2px(10f), getContext().getResources().getColor(R.color.white));
		// Must follow the findViewById calls above, since it writes into the title, tip and button
		// views.
		updateTexts();

		noText.setOnClickListener(this::onCancelClick);
		okText.setOnClickListener(this::onOkClick);
		// The SDK reports install results here: code 200 leads to the success message 1006, and
		// anything else leads to failure 1008.
		QbSdk.setTbsListener(tbsListener = new TbsListener() {
			@Override
			public void onDownloadProgress(int i) {

			}

			@Override
			public void onInstallFinish(int code) {
				QLog.debug("安装内核状态：" + code);
				if (code == 200) {
					messenger.sendEmpty(1006);
				} else {
					messenger.sendEmpty(1008);
				}
			}

			@Override
			public void onDownloadFinish(int i) {

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-registers the listener that onStop cleared, so a dialog that is shown again still
		// receives install results.
		QbSdk.setTbsListener(tbsListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 关闭后 SDK 不再持有本对话框
		QbSdk.setTbsListener(null);
	}

	@SuppressLint("SetTextI18n")
	public void handleMessage(int code, Bundle bundle, String errText) {
		switch (code) {
			case 1001: // 下载进度更新
				progressText.setVisibility(View.VISIBLE);
				// The bundle carries the percent under "code", so 42 shows as "42%".
				progressText.setText(bundle.getInt("code") + "%");
				break;
			case 1002: // 安装本地内核
				state = 1;
				tipsPage.setVisibility(View.GONE);
				progressPage.setVisibility(View.VISIBLE);
				progressText.setText("");
				requestText.setText(getResString(R.string.x5_dialog_install));
				// Resets the SDK before installing the file at apkPath. The outcome arrives later
				// through tbsListener.onInstallFinish.
				QbSdk.reset(getContext());
				QbSdk.installLocalTbsCore(getContext(), 45738, apkPath);
				QLog.info("开始安装本地内核");
				break;
			case 1004: // 请求或下载错误
				showError(bundle.getString("err"));
				break;
			case 1005: // 预加载内核
				initX5();
				break;
			case 1006: // 安装成功
				tipsPage.setVisibility(View.VISIBLE);
				progressPage.setVisibility(View.GONE);
				titleText.setText(getResString(R.string.x5_dialog_tips_1));
				tipText.setText(getResString(R.string.x5_dialog_tips_5));
				// Both buttons are hidden, so the user cannot act while the core preloads and the
				// five-second restart timer runs.
				okText.setVisibility(View.INVISIBLE);
				noText.setVisibility(View.INVISIBLE);
				initX5();
				messenger.postWhat(1007, 5000L);
				break;
			case 1007: // 重启App
				// Starts the launch activity in a cleared new task, then ends the current process.
				Intent LaunchIntent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
				LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getContext().startActivity(LaunchIntent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
			case 1008: // 内核安装失败
				tipsPage.setVisibility(View.VISIBLE);
				progressPage.setVisibility(View.GONE);
				titleText.setText(getResString(R.string.x5_dialog_tips_1));
				if (mode == 0) {
					tipText.setText(getResString(R.string.x5_dialog_tips_6));
				} else if (mode == 1) {
					tipText.setText(getResString(R.string.x5_dialog_tips_7));
				} else {
					tipText.setText(getResString(R.string.x5_dialog_tips_8));
				}
				// Only the No button remains, labelled confirm, and tapping it dismisses and calls
				// onCancel.
				noText.setText(getResString(R.string.confirm));
				okText.setVisibility(View.GONE);
				break;
			case 1009: // 显示内核版本
				// State 4 makes OK dismiss and call onProceed. The text ends with the installed
				// core version from QbSdk.getTbsVersion.
				state = 4;
				tipsPage.setVisibility(View.VISIBLE);
				progressPage.setVisibility(View.GONE);
				titleText.setText(getResString(R.string.x5_dialog_tips_1));
				tipText.setText(getResString(R.string.x5_dialog_tips_9) + QbSdk.getTbsVersion(getContext()));
				okText.setText(getResString(R.string.confirm));
				noText.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * onCancel follows the No button; onProceed follows OK once an error or the core version is
	 * shown.
	 */
	public interface ResultListener {
		void onCancel();
		void onProceed();
	}
}
