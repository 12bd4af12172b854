/*
 * Builds and shows a tip dialog with a title, two text buttons and a body given as a
 * SpannableString with clickable links. Callers chain setTitle, setTip and setButtons, then call
 * show, which inflates the layout and wires the buttons at that moment. Setter calls made after
 * show don't reach the visible dialog. Button clicks only forward to the ButtonListener, so the
 * listener or caller must call dismiss to close it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldedex.cloud.R;

public class RichTipsDialog {
	private Context context;
	private String title;
	private SpannableString tip;
	private String confirmText;
	private String cancelText;

	private AlertDialog dialog = null;
	private ButtonListener listener;
	private boolean cancelable = false;

	/**
	 * Handed to ButtonListener callbacks and returned by the chaining setters and show.
	 */
	private RichTipsDialog self = this;

	public RichTipsDialog(Context context) {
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
		// The 99% width uses integer math, so a 1080-pixel screen gives 1080 / 100 * 99 = 990
		// pixels.
		dialog.getWindow().setLayout(getScreenWidth(context) / 100 * 99, ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) dialogView.findViewById(R.id.tv_title)).setText(title);
		final TextView tip = dialogView.findViewById(R.id.tv_tip);
		tip.setText(this.tip);
		// LinkMovementMethod makes spans such as ClickableSpan inside the tip respond to taps.
		tip.setMovementMethod(LinkMovementMethod.getInstance());
		final TextView cancel = dialogView.findViewById(R.id.tv_cancel);
		cancel.setText(cancelText);
		final TextView confirm = dialogView.findViewById(R.id.tv_confirm);
		confirm.setText(confirmText);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null listener turns the button into a no-op; the dialog stays open either way.
				if (listener != null) {
					listener.onCancel(self);
				}
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onConfirm(self);
				}
			}
		});
	}

	/**
	 * Acts only on the dialog built by the latest show. Clearing the reference makes a second call
	 * do nothing.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	public RichTipsDialog setButtons(String confirmText, String cancelText) {
		this.confirmText = confirmText;
		this.cancelText = cancelText;
		return self;
	}

	public RichTipsDialog setTip(SpannableString tip) {
		this.tip = tip;
		return self;
	}

	public RichTipsDialog setTitle(String title) {
		this.title = title;
		return self;
	}

	/**
	 * Each call builds a fresh AlertDialog from the current title, tip and button texts, so set
	 * those first.
	 */
	public RichTipsDialog show(ButtonListener l) {
		listener = l;
		buildDialog();
		dialog.show();
		return self;
	}

	public interface ButtonListener {
		void onCancel(RichTipsDialog dialog);
		void onConfirm(RichTipsDialog dialog);
	}
}
