/*
 * A callback interface for Wi-Fi setup, with one method per event: the device hotspot being
 * joined, Wi-Fi switched, connect and disconnect, and the two ways a scan ends.
 */
package app.wifistate;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Wi-Fi events that WifiApiUtils reports to DeviceWifiSetupPresenter. All calls arrive on the main
 * thread.
 */
public interface WifiConnectListener {

    /**
     * The phone has joined the network that connectWifi asked for (the device hotspot).
     */
    void onDeviceWifiFound();

    /**
     * Wi-Fi was switched on or off.
     */
    void onWifiStateChanged();

    void onWifiDisconnected();

    /**
     * The phone is on a Wi-Fi; the name comes without quotes, or as "<unknown ssid>".
     */
    void onWifiConnected(String ssid);

    /**
     * Delivers the networks a finished scan reported.
     */
    void onScanResults(List<ScanResult> results);

    /**
     * A scan brought no results in time.
     */
    void onScanTimeout();
}
