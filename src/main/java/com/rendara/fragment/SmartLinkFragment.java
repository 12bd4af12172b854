/*
 * Lets the user configure a device onto the Wi-Fi network the phone is currently on, using the
 * typed password. Confirm reads the shown SSID, the BSSID from wifiHelper and the password, then
 * starts a SmartLinkTask with a fixed "NO" hidden flag and a result count of "1". The task shows a
 * modal progress dialog, builds a SmartLinkClientImpl on its background thread, and blocks until
 * results arrive. Each device reported on the way is toasted on the UI thread. The dialog then
 * shows the outcome, and onResume keeps the SSID label and the confirm button in step with the
 * current connection.
 */
package com.rendara.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.DistributionNetworkActivity;
import com.rendara.util.MyToast;

import app.wifi.WifiNetworkInfo;

import smartconfig.DeviceInfo;
import smartconfig.DeviceListener;
import smartconfig.SmartLinkClient;
import smartconfig.SmartLinkClientImpl;

import java.util.List;

/**
 *	WIFI一键配置界面
 */
public class SmartLinkFragment extends Fragment implements View.OnClickListener{
	/**
	 * 设备信息接口
	 */
	private DeviceListener deviceListener = new DeviceListener() {
		@Override
		public void onDeviceResult(DeviceInfo deviceInfo) {
			// onDeviceFound posts the toast to the UI thread, so this callback may arrive on any
			// thread.
			onDeviceFound(deviceInfo);
		}
	};

	/**
	 * Supplies the SSID shown in onResume and the BSSID sent on confirm.
	 */
	private WifiNetworkInfo wifiHelper;
	private Button confirmButton;
	private EditText passwordEdit;
	private TextView ssidText;
	/**
	 * Holds the most recently started task, so onDestroy can cancel it.
	 */
	private SmartLinkTask task;



	private class SmartLinkTask extends AsyncTask<String, Void, List<DeviceInfo>> {
		private ProgressDialog progressDialog;
		private SmartLinkClient smartLinkClient;
		/**
		 * Cancellation runs on the UI thread while the client is built on the background thread.
		 * The lock means a cancel either finds no client and does nothing, or finds one that is
		 * fully created with its listener set.
		 */
		private final Object configLock = new Object();

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.smartLink_configuring));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					synchronized (configLock) {
						Log.i("SmartLinkFragment", "progress dialog is canceled");
						if (smartLinkClient != null) {
							smartLinkClient.interrupt();
						}
					}
				}
			});
			// The button is only a placeholder and stays disabled until onPostExecute relabels it.
			// The empty handler relies on the dialog closing itself when the button is tapped.
			progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.Waiting_SmartLink), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			progressDialog.show();
			// AlertDialog buttons exist only after show(), so the button can only be disabled
			// after the dialog is shown.
			progressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setEnabled(false);
		}

		@Override
		protected void onPostExecute(List<DeviceInfo> devices) {
			Button button = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setEnabled(true);
			button.setText(getString(R.string.confirm));
			int count = 0;
			final int maxDisplayCount = 5;
			// Only the first entry is checked. If it is cancelled, the "configuring" message
			// stays. Otherwise it chooses between the device list and the failure text.
			DeviceInfo firstDevice = devices.get(0);
			if (!firstDevice.isCancelled()) {
				if (firstDevice.isSuccess()) {
					StringBuilder sb = new StringBuilder();
					for (DeviceInfo device : devices) {
						sb.append(getString(R.string.SmartLink_Succeed) + "\n"
								+ getString(R.string.SmartLink_MAC)+ "："
								+ device.getMacAddress().toUpperCase()+ "\n"
								+ getString(R.string.SmartLink_IP)+"："
								+ device.getInetAddress().getHostAddress() + "\n");
						count++;
						// At most five devices are listed. With 7 results, 5 are shown, followed
						// by "there's 2 more result(s)".
						if (count >= maxDisplayCount) {
							break;
						}
					}
					if (count < devices.size()) {
						sb.append("\nthere's " + (devices.size() - count) + " more result(s) without showing\n");
					}
					progressDialog.setMessage(sb.toString());
				} else {
					progressDialog.setMessage(getString(R.string.SmartLink_Failed));
				}
			}
		}

		@Override
		protected List<DeviceInfo> doInBackground(String... params) {
			// Declared outside the lock because it is used after the block ends.
			int taskResultCount;
			synchronized (configLock) {
				String apSsid = params[0];
				String apBssid = params[1];
				String apPassword = params[2];
				String isSsidHiddenStr = params[3];
				String taskResultCountStr = params[4];
				boolean isSsidHidden = false;
				// Only the exact string "YES" counts as hidden.
				if (isSsidHiddenStr.equals("YES")) {
					isSsidHidden = true;
				}
				taskResultCount = Integer.parseInt(taskResultCountStr);
				/**
				 * wifi信息与 DeviceListener回调的listener
				 */
				smartLinkClient = new SmartLinkClientImpl(apSsid, apBssid, apPassword,
						getActivity());
				smartLinkClient.setDeviceListener(deviceListener);
			}
			// Runs outside the lock, so the cancel listener can take the lock and interrupt the
			// client while this call blocks.
			return smartLinkClient.executeForResults(taskResultCount);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_smartlink, null);
		wifiHelper = new WifiNetworkInfo(getActivity());
		ssidText = (TextView) view.findViewById(R.id.tvApSssidConnected);
		passwordEdit = (EditText) view.findViewById(R.id.edtApPassword);
		confirmButton = (Button) view.findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(this);
		/**
		 * 跳过步骤一步按钮
		 */
		view.findViewById(R.id.tv_jump).setOnClickListener(this);
		return view;
	}


	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			String apSsid = ssidText.getText().toString();
			String apPassword = passwordEdit.getText().toString();
			String apBssid = wifiHelper.getBssid();
			String isSsidHiddenStr = "NO";
			// Passed through as executeForResults(1), so the task waits for a single device.
			String taskResultCountStr = "1";
			MyGlobal.print("mBtnConfirm is clicked, mEdtApSsid = " + apSsid);
			task = new SmartLinkTask();
			task.execute(apSsid, apBssid, apPassword, isSsidHiddenStr, taskResultCountStr);
		} else if (v.getId() == R.id.tv_jump){
			startActivity(new Intent(getActivity(), DistributionNetworkActivity.class));
		}
	}


	/**
	 * 扫描到一个设备后的toast弹出
	 * @param device 设备信息
	 */
	private void showDeviceFound(DeviceInfo device) {
		MyToast.show(device.getMacAddress().toUpperCase() + getString(R.string.connect2Wifi) + ssidText.getText());
	}

	/**
	 * 发现设备时，子线程
	 * @param deviceInfo
	 */
	private void onDeviceFound(final DeviceInfo deviceInfo) {
		getActivity().runOnUiThread(() -> showDeviceFound(deviceInfo));
	}

	/**
	 * A run still configuring is cancelled with the screen: its result would reach a detached
	 * fragment, and its dialog would outlive the window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			// cancel(false) does not interrupt the worker. Cancelling the dialog fires its
			// OnCancelListener, which interrupts the client, and a cancelled task skips
			// onPostExecute.
			task.cancel(false);
			task.progressDialog.cancel();
		}
	}

	/**
	 * 每次恢复界面时刷新当前连接的WiFi名称
	 */
	@Override
	public void onResume() {
		super.onResume();
		String ssid = wifiHelper.getSsid();
		// A null SSID is shown as empty. isEmpty then disables confirm for both a null and an
		// empty name.
		if (ssid != null) {
			ssidText.setText(ssid);
		} else {
			ssidText.setText("");
		}
		boolean isApSsidEmpty = TextUtils.isEmpty(ssid);
		confirmButton.setEnabled(!isApSsidEmpty);
	}
}
