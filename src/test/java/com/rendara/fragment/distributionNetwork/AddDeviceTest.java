/*
 * Walks the add-device flow of DistributionNetworkActivity with helpers from AddDeviceTestBase
 * that open the setup, find the device hotspot, connect with a password and return to the home
 * Wi-Fi. Each step of AddDeviceFragment_01 is a layout from ll_item_dev_1 to ll_item_dev_5, and
 * the tests check which one is shown after taps on bt_next. Waits use within(seconds, condition)
 * while the device and cloud stubs answer. A run ends in one of three ways: the device is online,
 * a failure is shown, or the user leaves.
 */
package com.rendara.fragment.distributionNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldedex.cloud.R;
import com.aldedex.main.DistributionNetworkActivity;
import com.aldedex.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.devicesetup.AddDeviceTestBase;
import standin.cloud.CloudServer;

public class AddDeviceTest extends AddDeviceTestBase {

    @Test
    public void settingsOpenDeviceSetupWhereATypeShowsItsSteps() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_05).performClick();
        idle();
        ListView settings = main.findViewById(R.id.lv_set);
        // Row 3 of the settings list opens device setup.
        settings.performItemClick(settings.getChildAt(3), 3, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DistributionNetworkActivity.class.getName(), next.getComponent().getClassName());

        // Passes the intent that settings started, so setup opens exactly as the app asked.
        openSetup(next, "HomeWiFi");
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fl_view) instanceof AddDeviceFragment_01);
        // the screen turns: Android brings the one step list back
        controller.recreate();
        screen = controller.get();
        // A single fragment after recreation means the step fragment was restored, not added a
        // second time.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        // With Wi-Fi off, picking a type stays on step 1 and a toast asks for Wi-Fi to be turned
        // on.
        wifi().setWifiEnabled(false);
        pickType();
        assertEquals(screen.getString(R.string.add_wifi_is_open), latestToast());
        assertTrue(shown(R.id.ll_item_dev_1));

        wifi().setWifiEnabled(true);
        // With Wi-Fi on, the same pick moves from step 1 to step 2.
        pickType();
        assertFalse(shown(R.id.ll_item_dev_1));
        assertTrue(shown(R.id.ll_item_dev_2));
    }

    @Test
    public void searchCountsDownRescansAndAfterNothingFoundSearchesAgain() {
        chooseServer();
        openSetup(null, "HomeWiFi", "Office-5G");
        // Counts scan-result broadcasts, one for each rescan the search asks for.
        AtomicInteger scans = new AtomicInteger();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scans.incrementAndGet();
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        searchAndFind();
        assertTrue(shown(R.id.ll_item_dev_3));
        // The countdown starts at 30 s.
        assertEquals("Searching for the device… 30 s", textOf(R.id.tv_scanning));
        within(20, () -> textOf(R.id.tv_scanning).equals("Searching for the device… 14 s"));
        // Two scans have been broadcast by the time the countdown reaches 14 s.
        assertEquals(2, scans.get());

        within(20, () -> shown(R.id.bt_next));
        assertEquals(screen.getString(R.string.add_scanning_fail), textOf(R.id.tv_scanning));
        assertEquals(screen.getString(R.string.add_tips_button_2), textOf(R.id.bt_next));
        // Still two: no further scan follows once the search has given up.
        assertEquals(2, scans.get());

        // With the hotspot now in reach, the search-again button finds it and moves on to step 4.
        inReach("HomeWiFi", HOTSPOT);
        tap(R.id.bt_next);
        assertTrue(shown(R.id.ll_item_dev_4));
    }

    @Test
    public void foundDeviceJoinsTheHomeWifiAndComesOnline() {
        chooseServer();
        openSetup();
        assertEquals("HomeWiFi", textOf(R.id.et_wifi_name));
        searchAndFind();
        assertTrue(shown(R.id.ll_item_dev_4));

        // the list of networks to pick from leaves out the hidden one and the device hotspot
        tap(R.id.iv_wifi_name_icon);
        ListView networks = ShadowDialog.getLatestDialog().findViewById(R.id.lv_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < networks.getCount(); i++) names.add(((ScanResult) networks.getItemAtPosition(i)).SSID);
        assertEquals(List.of("HomeWiFi", "Office-5G"), names);
        // Picks the second row, Office-5G, which then fills the network name field.
        networks.performItemClick(networks.getChildAt(1), 1, 0);
        idle();
        assertEquals("Office-5G", textOf(R.id.et_wifi_name));

        tap(R.id.bt_next);
        // Next before any password is entered is refused with a tip, and the flow stays on step 4.
        assertEquals(screen.getString(R.string.add_wifi_tips_1), latestToast());
        assertTrue(shown(R.id.ll_item_dev_4));

        connectWith("office2026");
        assertTrue(shown(R.id.ll_item_dev_5));
        // Waits up to 40 s for requestingHotspot to turn false before the phone goes back to its
        // home network.
        within(40, () -> !requestingHotspot());
        backHome();
        within(15, () -> shown(R.id.bt_next));
        assertEquals(screen.getString(R.string.add_tips_button_3), textOf(R.id.bt_next));
        int lit = screen.getColor(R.color.sky_blue);
        ListAdapter rows = ((ListView) screen.findViewById(R.id.lv_state_list)).getAdapter();
        // All seven status tips are sky blue once the device is online.
        for (int i = 0; i < 7; i++) assertEquals(lit, ((AddDeviceFragment_01Base.TipItem) rows.getItem(i)).tipColor);

        tap(R.id.bt_next);
        // The final bt_next ends the activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordIsShownAndCanBeEnteredAgain() {
        chooseServer();
        openSetup();
        searchAndFind();
        // A wrong password gets a failure toast and a retry button within 25 s.
        connectWith("home00000");
        within(25, () -> shown(R.id.bt_next));
        assertEquals(screen.getString(R.string.add_device_wifi_state_1_1), latestToast());
        assertEquals(screen.getString(R.string.add_tips_button_5), textOf(R.id.bt_next));

        // Retry returns to step 4, where the right password moves on and the hotspot is requested
        // again.
        tap(R.id.bt_next);
        assertTrue(shown(R.id.ll_item_dev_4));
        text(R.id.et_wifi_psd, "home12345");
        tap(R.id.bt_next);
        assertTrue(shown(R.id.ll_item_dev_5));
        assertTrue(requestingHotspot());
    }

    @Test
    public void gatewayOfflineAfterTheSecondQuestionShowsTheFailure() throws Exception {
        chooseServer();
        openSetup();
        searchAndFind();
        connectWith("home12345");
        within(40, () -> !requestingHotspot());
        // the cloud has forgotten the gateway the device reported
        CloudServer.start("stubs/cloud-data.json", 80, 5000);
        backHome();
        // This failure is shown as a dialog, and bt_next stays hidden.
        within(15, () -> dialogTip() != null);
        assertEquals(screen.getString(R.string.add_connect_abnormal_tips), dialogTip());
        assertFalse(shown(R.id.bt_next));
    }

    @Test
    public void backAsksToLeaveAndLeavingReturnsToTheSavedWifi() {
        chooseServer();
        openSetup();
        searchAndFind();
        text(R.id.et_wifi_psd, "home12345");
        tap(R.id.bt_next);
        // The phone is now on the device hotspot, which is the state that leaving must undo.
        joinHotspot();

        screen.onBackPressed();
        idle();
        assertEquals(screen.getString(R.string.add_device_exit_tips), dialogTip());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Confirming finishes the screen; after closeSetup the hotspot is no longer requested.
        assertTrue(screen.isFinishing());
        closeSetup();
        assertFalse(requestingHotspot());
    }
}
