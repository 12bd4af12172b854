/*
 * Keeps one shared instance that turns Wi-Fi broadcasts and network callbacks into listener
 * events. init must run first: it sets wifiManager, connectivityManager and handler, which every
 * other method uses, and registers the broadcast receiver. onWifiBroadcast routes scan, connection
 * and Wi-Fi state broadcasts through the notify helpers. connectWifi records targetSsid, which
 * decides whether a later connection counts as the requested one, and connectSavedWifi clears it.
 * startScan arms a timeout that a results broadcast cancels, and release removes pending posts,
 * the network request, the receiver and both listeners.
 */
package com.rendara.util.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.rendara.util.QLog;

import java.util.List;

import wifi.WifiConnectListener;

/**
 * Wi-Fi helper of the add-device flow, over WifiManager and ConnectivityManager. It serves either
 * listener type: wifi.WifiConnectListener (AddDevicePresenter) or app.wifistate.WifiConnectListener
 * (DeviceWifiSetupPresenter), whichever init was given last. Every event reaches the listener on
 * the main thread.
 */
public class WifiApiUtils {
    /**
     * Security type of connectWifi for a network without password. Any other type uses the
     * password as a WPA/WPA2 key.
     */
    public static final int TYPE_NO_PASSWORD = 4;
    /**
     * A scan that brings no results within this time is reported as a timeout.
     */
    private static final long SCAN_TIMEOUT = 10 * 1000;

    private static WifiApiUtils instance;

    /**
     * The application context, so the registered receiver holds no Activity; register also uses it
     * to unregister the previous receiver.
     */
    private Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * A main-thread handler, created once and kept across inits. It carries the scan timeout, the
     * reportCurrentWifi posts and the Android 10 network callbacks.
     */
    private Handler handler;
    /**
     * After any init only one of the two listeners is non-null, so every notify step checks both.
     */
    private WifiConnectListener connectListener;
    private app.wifistate.WifiConnectListener stateListener;
    private BroadcastReceiver receiver;
    /**
     * Android 10 and later: the pending request for the network connectWifi asked for.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * The network connectWifi asked for; its connection is reported once the phone is on it.
     */
    private String targetSsid;
    /**
     * Always the same Runnable instance, so removeCallbacks in startScan and onWifiBroadcast can
     * find the posted timeout.
     */
    private final Runnable scanTimeout = this::onScanTimeout;

    public static WifiApiUtils getInstance() {
        if (instance == null) {
            synchronized (WifiApiUtils.class) {
                if (instance == null) {
                    instance = new WifiApiUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context, WifiConnectListener listener) {
        register(context);
        connectListener = listener;
        stateListener = null;
    }

    public void init(Context context, app.wifistate.WifiConnectListener listener) {
        register(context);
        stateListener = listener;
        connectListener = null;
    }

    /**
     * A receiver left from an earlier init is replaced, so events are delivered once.
     */
    private void register(Context context) {
        if (receiver != null) {
            // this.context still holds the previous init's application context here, which is the
            // context the old receiver was registered with.
            this.context.unregisterReceiver(receiver);
        }
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Created only once, so posts queued before a second init still run.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onWifiBroadcast(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Registered without a handler, so onReceive runs on the main thread, like the handler's
        // events.
        this.context.registerReceiver(receiver, filter);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * From Android 10 apps cannot switch Wi-Fi on, so the system's Wi-Fi panel asks the user.
     */
    public void openWifi() {
        if (wifiManager.isWifiEnabled()) {
            return;
        }
        QLog.info("打开wifi");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The panel returns no result here; a switch-on shows up as a WIFI_STATE_CHANGED
            // broadcast, which reaches only stateListener.
            context.startActivity(new Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * The results arrive through the scan broadcast as onScanResults.
     */
    public void startScan() {
        QLog.info("开始扫描wifi");
        // Restarts the 10 s window: a second startScan made 4 s after the first moves the timeout
        // from 10 s to 14 s after the first call.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        wifiManager.startScan();
    }

    /**
     * Posted to the main thread like every other event, so a listener may ask again from inside
     * its callback.
     */
    public void reportCurrentWifi() {
        handler.post(() -> notifyCurrentSsid(getCurrentSsid()));
    }

    /**
     * Android 10 and later ask for the network through WifiNetworkSpecifier and bind the app to
     * it; older systems add and enable a WifiConfiguration. type is TYPE_NO_PASSWORD for an open
     * network.
     */
    public void connectWifi(String ssid, String password, int type) {
        QLog.info("连接wifi：" + ssid);
        // Set before either branch, so the legacy branch's later connection broadcast can be
        // matched against it.
        targetSsid = ssid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Drops any earlier request and process binding first, so at most one request is
            // pending.
            releaseNetworkRequest();
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            if (type != TYPE_NO_PASSWORD) {
                specifier.setWpa2Passphrase(password);
            }
            // Removing the INTERNET capability lets a network without internet access, such as the
            // device's own, match the request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            // Stored so releaseNetworkRequest can unregister it; its methods run on handler, as
            // passed to requestNetwork.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The device answers only on its own network, so the app's requests go there.
                    connectivityManager.bindProcessToNetwork(network);
                    QLog.info("android10 wifi 连接成功：" + ssid);
                    if (connectListener != null) connectListener.onConnectedAndroid10();
                    if (stateListener != null) stateListener.onDeviceWifiFound();
                }

                @Override
                public void onUnavailable() {
                    QLog.debug("android10 wifi 连接失败：" + ssid);
                    notifyConnectFailed();
                }

                @Override
                public void onLost(Network network) {
                    // Unbinds so the app's traffic is no longer tied to the lost network.
                    connectivityManager.bindProcessToNetwork(null);
                    notifyDisconnected();
                }
            };
            connectivityManager.requestNetwork(request, networkCallback, handler);
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the name and the key in quotes; for example, ssid Dev_01
            // is stored as "Dev_01" with the quotes.
            config.SSID = "\"" + ssid + "\"";
            if (type == TYPE_NO_PASSWORD) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            // addNetwork gives -1 on failure. On success the connection is reported later, by the
            // NETWORK_STATE_CHANGED broadcast, once the current SSID equals targetSsid.
            int networkId = wifiManager.addNetwork(config);
            if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
                QLog.debug("wifi 连接失败：" + ssid);
                notifyConnectFailed();
            }
        }
    }

    /**
     * From Android 10 dropping the network request is enough: the system goes back to the saved
     * network by itself. Older systems enable the saved configuration of that name.
     */
    public void connectSavedWifi(String ssid) {
        QLog.info("连接回之前的wifi：" + ssid);
        // Cleared so that reconnecting to the saved network is not reported as the requested one,
        // because ssid.equals(null) is false.
        targetSsid = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            releaseNetworkRequest();
        } else {
            // Enables the first configuration whose quoted name matches; with no match nothing
            // happens and no event follows.
            for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    wifiManager.enableNetwork(config.networkId, true);
                    break;
                }
            }
        }
    }

    public void release() {
        if (handler != null) {
            // Drops every pending post, including the scan timeout and any queued
            // reportCurrentWifi calls.
            handler.removeCallbacksAndMessages(null);
        }
        releaseNetworkRequest();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        connectListener = null;
        stateListener = null;
    }

    private void releaseNetworkRequest() {
        if (networkCallback != null) {
            // Unbinding before unregistering frees the app's traffic from the requested network.
            // Before Android 10 networkCallback stays null, so this does nothing there.
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * The name without its quotes, or "<unknown ssid>" when the phone is on no Wi-Fi or may not
     * read its name.
     */
    private String getCurrentSsid() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // The length check keeps a lone quote from reaching substring(1, 0), which would throw.
        // "Home" with quotes becomes Home, and a name without quotes is returned unchanged.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private void onWifiBroadcast(Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            // Any results broadcast cancels the pending timeout, and both listener kinds receive
            // the same list.
            handler.removeCallbacks(scanTimeout);
            List<ScanResult> results = wifiManager.getScanResults();
            if (connectListener != null) connectListener.onScanResults(results);
            if (stateListener != null) stateListener.onScanResults(results);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A state broadcast without network info produces no event.
            if (info == null) {
                return;
            }
            if (info.isConnected()) {
                String ssid = getCurrentSsid();
                QLog.info("wifi 已连接：" + ssid);
                // The connection is reported before the name, so a listener sees it as the
                // network it asked for.
                if (ssid.equals(targetSsid)) {
                    if (connectListener != null) connectListener.onConnected();
                    if (stateListener != null) stateListener.onDeviceWifiFound();
                }
                notifyCurrentSsid(ssid);
            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                notifyDisconnected();
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Only stateListener hears of the Wi-Fi radio being switched on or off.
            if (stateListener != null) stateListener.onWifiStateChanged();
        }
    }

    private void onScanTimeout() {
        QLog.debug("wifi 扫描超时");
        // connectListener never hears of a timeout.
        if (stateListener != null) stateListener.onScanTimeout();
    }

    private void notifyCurrentSsid(String ssid) {
        if (connectListener != null) connectListener.onCurrentSsid(ssid);
        if (stateListener != null) stateListener.onWifiConnected(ssid);
    }

    private void notifyDisconnected() {
        if (connectListener != null) connectListener.onDisconnected();
        if (stateListener != null) stateListener.onWifiDisconnected();
    }

    private void notifyConnectFailed() {
        // stateListener has no failure event, so only connectListener learns that a connection
        // attempt failed.
        if (connectListener != null) connectListener.onConnectFailed();
    }
}
