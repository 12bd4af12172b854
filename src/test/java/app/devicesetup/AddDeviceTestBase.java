/*
 * Shared Robolectric setup for the add-device tests. It fakes the phone's Wi-Fi through the
 * WifiManager and ConnectivityManager shadows and drives DistributionNetworkActivity through its
 * views. A test calls openSetup first, which puts the phone at home and builds the screen;
 * searchAndFind and connectWith then walk the setup steps, while joinHotspot and backHome deliver
 * Android's network events. idle and later run the main looper on its fake clock, and within waits
 * in real time for the app's own threads. leave tears down the screen and releases the
 * WifiApiUtils singleton after every test.
 */
package app.devicesetup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.main.DistributionNetworkActivity;
import com.rendara.util.wifi.WifiApiUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's radio for the add-device tests: Wi-Fi on at home (HomeWiFi), the networks in reach, joining the
 * device hotspot and coming back home as Android reports them; and the device setup screen as the user drives it.
 */
public abstract class AddDeviceTestBase extends JobTestBase {
    /**
     * SK- followed by six characters, the only form AddDeviceRulesTest accepts as the device
     * hotspot.
     */
    protected static final String HOTSPOT = "SK-A1B2C3";
    protected ActivityController<DistributionNetworkActivity> controller;
    protected DistributionNetworkActivity screen;

    @After
    public void leave() {
        // Null after closeSetup, which has already destroyed the screen.
        if (controller != null) controller.pause().stop().destroy();
        // The singleton outlives the activity, so it is released here to keep the next test from
        // starting with this test's state.
        WifiApiUtils.getInstance().release();
    }

    protected WifiManager wifi() {
        return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    }

    protected ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The networks the next scan finds. */
    protected void inReach(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            // The BSSID ends in the result's index, so the third result gets 02:00:00:00:00:02.
            // Every result is WPA2 at -50 dBm on 2412 MHz.
            results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + results.size(), "[WPA2-PSK-CCMP]", -50, 2412));
        }
        // Replaces the previous list rather than adding to it; the app sees the new list at its
        // next scan.
        shadowOf(wifi()).setScanResults(results);
    }

    /** The phone is on this Wi-Fi (as WifiManager tells it). */
    protected void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** Android has joined the network the app asked for (the device hotspot). */
    protected void joinHotspot() {
        onWifi(HOTSPOT);
        // The callbacks are copied first so that any callback unregistering during onAvailable
        // cannot change the list being looped over.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity()).getNetworkCallbacks())) {
            // Every registered callback receives the same network.
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle();
    }

    /** The phone is back on its saved Wi-Fi. */
    protected void backHome() {
        onWifi("HomeWiFi");
        // Delivered as the system's network-state broadcast with a connected Wi-Fi NetworkInfo,
        // the path by which onConnected is reported, not through a network callback.
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(intent);
        idle();
    }

    protected boolean requestingHotspot() {
        // True while any network callback is still registered, that is, while the app is still
        // requesting a network.
        return !shadowOf(connectivity()).getNetworkCallbacks().isEmpty();
    }

    /** At home, with the Wi-Fi permission granted and Wi-Fi on: opens device setup (as the intent asks). */
    protected void openSetup(Intent intent, String... inReach) {
        // Permission, Wi-Fi state and scan results are set before the activity exists, so its
        // first setup already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        wifi().setWifiEnabled(true);
        onWifi("HomeWiFi");
        inReach(inReach);
        // setup() takes the activity through create, start, resume and visible in one go.
        controller = Robolectric.buildActivity(DistributionNetworkActivity.class, intent).setup();
        screen = controller.get();
        // Runs whatever the screen posted for its first simulated second.
        later(1);
    }

    protected void openSetup() {
        // Puts the hotspot among other networks, so a search finds it in the first scan.
        openSetup(null, "HomeWiFi", "Office-5G", "", HOTSPOT);
    }

    /** Leaves device setup as Android ends the screen. */
    protected void closeSetup() {
        // Ends the full lifecycle, then idles so that posted teardown work finishes before the
        // next openSetup.
        controller.pause().stop().destroy();
        controller = null;
        idle();
    }

    protected void pickType() {
        ListView types = screen.findViewById(R.id.lv_dev_list);
        // Clicks the first row of the type list, the 6-key panel named by searchAndFind.
        types.performItemClick(types.getChildAt(0), 0, 0);
        idle();
    }

    /** Picks the 6-key panel, goes past its steps and searches (the hotspot is in reach: found at once). */
    protected void searchAndFind() {
        pickType();
        tap(R.id.bt_next_1);
    }

    /** Enters the Wi-Fi password, connects, and the phone joins the hotspot; a second later the device is read. */
    protected void connectWith(String password) {
        text(R.id.et_wifi_psd, password);
        tap(R.id.bt_next);
        joinHotspot();
        later(1);
    }

    protected void tap(int id) {
        screen.findViewById(id).performClick();
        // Idles after every tap so the click's posted work is done before the next step or
        // assertion.
        idle();
    }

    protected void text(int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    protected String textOf(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the app's newest dialog (TipsDialog) still showing, or null. */
    protected static String dialogTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a test can wait for a new one to show.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView tip = dialog.findViewById(R.id.tv_tip);
        return tip == null ? null : tip.getText().toString();
    }

    protected static void idle() {
        // Runs only the messages due now; delayed ones need later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the app posted for the next seconds on the main looper. */
    protected static void later(int seconds) {
        // Advances the fake clock, so posts delayed by up to that many seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits (real time, for the app's timer threads) up to the given seconds for the condition. */
    protected static void within(int seconds, BooleanSupplier condition) {
        // Uses the real clock, because the app's timer threads do not follow the main looper's
        // fake time.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            try {
                // An AssertionError from await means its own 10 s limit ran out first, so the loop
                // tries again until this deadline. As a result, within(5, ...) can take up to
                // about 10 s.
                await(condition);
                return;
            } catch (AssertionError e) {
                // await gives up after 10 s
            }
        }
        throw new AssertionError("timed out waiting " + seconds + " s");
    }
}
