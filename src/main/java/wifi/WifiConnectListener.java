/*
 * Success arrives through onConnected, or through onConnectedAndroid10 when the connection goes
 * through a network request. Failure arrives through onConnectFailed or onDisconnected, while
 * onCurrentSsid and onScanResults report what the phone currently sees.
 */
package wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Wi-Fi events that WifiApiUtils reports to AddDevicePresenter. All calls arrive on the main
 * thread.
 */
public interface WifiConnectListener {

    /**
     * The phone has joined the network that connectWifi asked for (network state broadcast).
     */
    void onConnected();

    /**
     * Android 10 and later: the network requested through WifiNetworkSpecifier is available and
     * the app is bound to it.
     */
    void onConnectedAndroid10();

    void onDisconnected();

    /**
     * The network that connectWifi asked for could not be joined.
     */
    void onConnectFailed();

    /**
     * Name of the Wi-Fi the phone is on, without quotes, or "<unknown ssid>".
     */
    void onCurrentSsid(String ssid);

    void onScanResults(List<ScanResult> results);
}
