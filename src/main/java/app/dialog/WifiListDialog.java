/*
 * Shows Wi-Fi scan results as a list in a bottom-anchored, full-width dialog and reports the
 * tapped ScanResult to an ItemSelectListener. show builds the Dialog and a ShareAdapter over the
 * current results, passing this object as the adapter's ShareViewHolderListener. getViewHolder
 * then supplies row holders that read SSIDs from the same list. setResults swaps in a new list for
 * both the click lookup and the adapter. Tapping a row does not close the dialog; dismiss does.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldedex.cloud.R;
import com.aldedex.mode.share.ItemViewHolder;
import com.aldedex.mode.share.ShareAdapter;
import com.aldedex.mode.share.ShareViewHolderListener;

import java.util.List;

public class WifiListDialog implements ShareViewHolderListener {
	private Context context;
	/**
	 * Shared by the item click handler and ViewHolder, so replacing it keeps the row positions and
	 * click lookups in step.
	 */
	private List<ScanResult> results;
	private Dialog dialog;
	private ItemSelectListener<ScanResult> listener;
	private WifiListDialog self;
	private ShareAdapter adapter;
	public static interface ItemSelectListener<T> {
		void onItemSelected(T item, WifiListDialog dialog);
	}

	public WifiListDialog(Context c, List<ScanResult> items, ItemSelectListener<ScanResult> listener) {
		super();
		this.context = c;
		this.results = items;
		this.listener = listener;
		this.self = this;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * adapter is only created in show, so this expects show to have run first.
	 */
	public void setResults(List<ScanResult> results) {
		this.results = results;
		adapter.setList(results);
	}

	/**
	 * Creates a new Dialog and adapter on each call; dismiss acts on the latest one only.
	 */
	public WifiListDialog show() {
		dialog = new Dialog(context, R.style.DialogManyLayoutBottomDialog);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_list_view, null);
		adapter = new ShareAdapter(context, this, R.layout.dialog_wifi_list_view, results);

		ListView lv = v.findViewById(R.id.lv_list_view);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// position indexes the list most recently set, which is the same list the
					// adapter draws.
					listener.onItemSelected(results.get(position), self);
				}
			}
		});
		dialog.setContentView(v);
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		// Widens the content view to the full screen width, e.g. 1080 pixels, after setContentView
		// has attached it and given it layout params.
		layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
		v.setLayoutParams(layoutParams);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		// Unlike the tip dialogs, a touch outside closes this one.
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setWindowAnimations(R.style.DialogManyLayoutBottomDialog_Animation);
		dialog.show();

		return self;
	}

	@Override
	public ItemViewHolder getViewHolder() {
		// A new holder per row, created as an inner instance so it can read results.
		return new ViewHolder();
	}

	class ViewHolder extends ItemViewHolder {
		TextView name;
		ImageView icon;
		public void initView(final View v) {
			name = (TextView) v.findViewById(R.id.tv_wifi_name);
			icon = (ImageView) v.findViewById(R.id.iv_wifi_icon);
		}
		public void setData(int position) {
			// Reads the SSID fresh by position, so rows follow whatever list setResults last
			// installed.
			name.setText(results.get(position).SSID);
		}
	}
}
