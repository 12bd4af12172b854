package com.rendara.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldedex.cloud.R;
import com.aldedex.main.DistributionNetworkActivity;
import com.aldedex.main.MainActivity;
import com.aldedex.main.MainScreenTestBase;
import com.aldedex.main.ShowFragmentActivity;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.smartconfig.SmartConfigResponder;

public class SmartLinkFragmentTest extends MainScreenTestBase {
    private SmartConfigResponder device;
    private ShowFragmentActivity screen;
    private ProgressDialog dialog;

    @After
    public void stopDevice() throws InterruptedException {
        // device stays null in the test that has no responder.
        if (device != null) device.stop();
        // Cleared so that a short timeout set by one test cannot shorten the runs of the next.
        System.clearProperty("smartconfig.timeout");
    }

    @Test
    public void smartConfigSendsThePhonesWifiAndShowsTheDevice() throws Exception {
        device = new SmartConfigResponder(45678);
        device.start();
        open();
        assertEquals(screen.getString(R.string.smartLink_title), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // The SSID shown comes from the faked WifiInfo.
        assertEquals("HomeWiFi", ((TextView) screen.findViewById(R.id.tvApSssidConnected)).getText().toString());

        configure("home12345");
        await(() -> message().startsWith(screen.getString(R.string.SmartLink_Succeed)));
        // (?s) lets .* span the success text's lines. The text must end with a MAC of six
        // upper-case hex pairs and the loopback IP, because the responder runs on this machine.
        assertTrue(message(), message().matches("(?s).*\nMAC：([0-9A-F]{2}:){5}[0-9A-F]{2}\nIP：127\\.0\\.0\\.1\n"));
        // The responder received the same SSID and password that the page sent.
        assertEquals("HomeWiFi", device.getSsid());
        assertEquals("home12345", device.getPassword());
        assertTrue(latestToast().endsWith(screen.getString(R.string.connect2Wifi) + "HomeWiFi"));

        screen.findViewById(R.id.tv_jump).performClick();
        assertEquals(DistributionNetworkActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noDeviceShowsTheFailureAndARunCanBeCancelled() throws Exception {
        // With no responder and a 1000 ms timeout, the run ends in failure quickly.
        System.setProperty("smartconfig.timeout", "1000");
        open();
        configure("home12345");
        await(() -> message().equals(screen.getString(R.string.SmartLink_Failed)));

        // 20000 ms keeps the second run busy long enough to cancel it after 300 ms.
        System.setProperty("smartconfig.timeout", "20000");
        configure("home12345");
        Thread.sleep(300);
        dialog.cancel();
        // Cancelling ends the run: the positive button is enabled again while the message still
        // says configuring.
        await(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(screen.getString(R.string.smartLink_configuring), message());

        // the screen turns while configuring: the run ends with it, and so does its dialog
        System.setProperty("smartconfig.timeout", "1000");
        // With a 1000 ms timeout, waiting 1500 ms after recreate gives the run time to end; its
        // dialog must then be closed.
        configure("home12345");
        screen.recreate();
        Thread.sleep(1500);
        await(() -> !dialog.isShowing());
    }

    private void open() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // ConnectivityManager also reports Wi-Fi as connected, so both kinds of check see the
        // phone on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the cloud page's Wi-Fi link, rewritten to js://smartLink? when the server's page has loaded
        MainActivity main = startMain().get();
        // Clears start-up intents so that follow picks the page the link opened.
        shadowOf(main).clearNextStartedActivities();
        WebView page = main.findViewById(R.id.webView);
        // True means the client handled the link itself instead of loading it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "js://smartLink?"));
        screen = (ShowFragmentActivity) follow(main);
    }

    private void configure(String password) {
        ((EditText) screen.findViewById(R.id.edtApPassword)).setText(password);
        screen.findViewById(R.id.btnConfirm).performClick();
        // The newest dialog is this run's progress dialog; message() reads it.
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    private String message() {
        return shadowOf(dialog).getMessage().toString();
    }
}
