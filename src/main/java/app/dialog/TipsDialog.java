/*
 * Plain-text version of the tip dialog: the setters record the title, tip and button texts, and
 * show(listener) builds the AlertDialog from dialog_tips_text and displays it. Unlike the rich
 * variant, setTitle and setTip also rewrite the visible views once the dialog exists. A button
 * click reaches the ActionListener only when that button has non-empty text. Closing is left to
 * the caller through dismiss.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldedex.cloud.R;

public class TipsDialog {
	private Context context;
	private String title;
	private String tip;
	private String confirmText;
	private String cancelText;

	private AlertDialog dialog = null;
	private ActionListener listener;
	private boolean cancelable = false;

	private TipsDialog self = this;

	public TipsDialog(Context context) {
		this.context = context;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private void buildDialog() {
		dialog = new AlertDialog.Builder(context).create();
		View dialogView = View.inflate(context, R.layout.dialog_tips_text, null);
		dialog.setView(dialogView);
		dialog.setCanceledOnTouchOutside(cancelable);
		// 先创建窗口内容，否则创建时宽度会被重置为 WRAP_CONTENT
		dialog.create();
		// Same 99% width computed in integers: a 720-pixel screen gives 7 * 99 = 693 pixels.
		dialog.getWindow().setLayout(getScreenWidth(context) / 100 * 99, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) dialogView.findViewById(R.id.tv_title)).setText(title);
		((TextView) dialogView.findViewById(R.id.tv_tip)).setText(tip);
		final TextView cancelView = (TextView)dialogView.findViewById(R.id.tv_cancel);
		cancelView.setText(cancelText);
		final TextView confirmView = (TextView)dialogView.findViewById(R.id.tv_confirm);
		confirmView.setText(confirmText);

		// Clicks go through the two private handlers below, which check the listener and the
		// button text before calling out.
		cancelView.setOnClickListener(this::onCancelClick);
		confirmView.setOnClickListener(this::onConfirmClick);
	}

	private void onCancelClick(View view) {
		// A null or empty cancelText, e.g. from setButtons("OK", ""), leaves the cancel button
		// with no effect even if a listener is set.
		if (listener != null && !TextUtils.isEmpty(cancelText)) {
			listener.onCancel(self);
		}
	}

	private void onConfirmClick(View view) {
		// Same guard for confirm: without confirmText, the click is ignored.
		if (listener != null && !TextUtils.isEmpty(confirmText)) {
			listener.onConfirm(self);
		}
	}

	public String getCancelText() {
		return cancelText;
	}

	/**
	 * Clears the reference so a repeated dismiss does nothing and setters stop touching old views.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public TipsDialog setButtons(String confirmText, String cancelText) {
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		return self;
	}

	public TipsDialog setTip(String tip) {
		this.tip = tip;
		// Before show there is no dialog, so the text is only stored and applied later when
		// buildDialog runs.
		if (dialog != null) ((TextView) dialog.findViewById(R.id.tv_tip)).setText(tip);
		return self;
	}

	public TipsDialog setTitle(String title) {
		this.title = title;
		if (dialog != null) ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
		return self;
	}

	/**
	 * Builds a new dialog on every call; dismiss reaches only the one from the latest call.
	 */
	public TipsDialog show(ActionListener l) {
		listener = l;
		buildDialog();
		dialog.show();
		return self;
	}

	public interface ActionListener {
		void onCancel(TipsDialog dialog);
		void onConfirm(TipsDialog dialog);
	}
}
