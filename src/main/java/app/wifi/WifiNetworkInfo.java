/*
 * Reports the phone's current Wi-Fi access point from WifiManager. Each getter answers only while
 * ConnectivityManager reports the Wi-Fi network connected, and returns null otherwise.
 */
package app.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiNetworkInfo {
	private final Context context;

	public WifiNetworkInfo(Context context) {
		this.context = context;
	}

	private WifiInfo currentWifiInfo() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo();
	}

	private NetworkInfo wifiNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	}

	private boolean isWifiConnected() {
		NetworkInfo wifiNetworkInfo = wifiNetworkInfo();
		// Null network info counts as not connected.
		return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
	}

	/**
	@return The MAC address of the access point the WiFi is connected to, or null if not connected.
	*/
	public String getBssid() {
		WifiInfo info = currentWifiInfo();
		return info != null && isWifiConnected() ? info.getBSSID() : null;
	}

	public String getSsid() {
		WifiInfo info = currentWifiInfo();
		String ssid = null;

		if (info != null && isWifiConnected()) {

			int length = info.getSSID().length();

			// Android reports an SSID that decodes as UTF-8 wrapped in double quotes; those quotes
			// are stripped, e.g. "Home" in quotes becomes Home, while an unquoted name is returned
			// as is.
			if (!info.getSSID().startsWith("\"") || !info.getSSID().endsWith("\"")) {
				ssid = info.getSSID();
			}
			else {
				// Unquote the string

				ssid = info.getSSID().substring(1, length - 1);
			}
		}

		return ssid;
	}
}
