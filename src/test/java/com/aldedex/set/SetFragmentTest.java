/*
 * Drives the settings tab of MainActivity for a signed-in user by reading and tapping the rows of
 * the lv_set list. SetFragment refuses taps that come within two seconds of the last accepted one,
 * so tap() resets its private clickTime field by reflection before each tap. Only
 * tapsCloserThanTwoSecondsAreRefused uses a raw performItemClick, so that it can see the throttle.
 * Started pages are taken from the shadow activity, and dialogs are found by their tip text,
 * because other dialogs may be open at the same time.
 */
package com.aldedex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.login.LoginServerActivity;
import com.aldedex.main.DistributionNetworkActivity;
import com.aldedex.main.MainActivity;
import com.rendara.util.SharedPreferencesUtils;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

public class SetFragmentTest extends JobTestBase {
    private MainActivity main;
    private ListView rows;

    /** Alice signed in, the main screen's settings tab shown. */
    private void openSettings() {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_05).performClick();
        // Drops intents started while the main screen set up, so getNextStartedActivity later
        // returns only what a tap opened.
        shadowOf(main).clearNextStartedActivities();
        rows = main.findViewById(R.id.lv_set);
    }

    /** A tap on a row, more than two seconds after the last accepted one. */
    private void tap(int position) throws Exception {
        // Reflection reaches the private field. Setting it to 0 puts the last accepted tap far in
        // the past, so the two-second rule never blocks.
        Field clickTime = SetFragment.class.getDeclaredField("clickTime");
        clickTime.setAccessible(true);
        // Takes the first SetFragment among the activity's fragments; get() throws if the tab
        // never attached one.
        clickTime.set(main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SetFragment).findFirst().get(), 0L);
        rows.performItemClick(rows.getChildAt(position), position, 0);
    }

    private String row(int position, int id) {
        // Runs pending main-looper work first, so text set by posted updates is in place before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The title of the page that the tap opened. */
    private String opened() {
        Activity page = follow(main);
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The showing dialog with this tip (the main screen may show its notices meanwhile), or null. */
    private Dialog dialog(int tip) {
        Dialog found = null;
        // Keeps the last match in the shown list, skipping dialogs already dismissed and those
        // without a tv_tip view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.tv_tip);
            if (d.isShowing() && text != null && text.getText().toString().equals(main.getString(tip))) found = d;
        }
        return found;
    }

    @Test
    public void settingsShowTheUserAndEachRowOpensItsPage() throws Exception {
        // Set before the tab is built, so the version row shows its update marker.
        MyGlobal.updateApk = true;
        openSettings();
        assertEquals("Alice", ((TextView) main.findViewById(R.id.tv_nick_name)).getText().toString());
        assertEquals("ID:alice", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());

        // Rows used here: 1 server, 2 version, 3 device setup, 4 push, 5 record settings, 6 logs.
        assertEquals("Test server", row(1, R.id.tv_detail_set));
        assertEquals(MyGlobal.getAppVersionName(app), row(2, R.id.tv_detail_set));
        // Of the rows checked, only the version row shows iv_update_apk while updateApk is true.
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.iv_update_apk).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(3).findViewById(R.id.iv_update_apk).getVisibility());
        assertEquals(main.getString(R.string.bottom_text_touchlink_main), row(3, R.id.tv_head_set));
        assertEquals("Off", row(4, R.id.tv_detail_set));

        tap(2);
        assertEquals(main.getString(R.string.update_version), opened());
        tap(3);
        // Device setup is checked by its intent only and is not followed.
        assertEquals(DistributionNetworkActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(5);
        assertEquals(main.getString(R.string.bottom_text_record_setting), opened());
        tap(6);
        assertEquals(main.getString(R.string.bottom_text_log), opened());
        main.findViewById(R.id.ll_user_info).performClick();
        assertEquals(main.getString(R.string.user_info_title), opened());
    }

    @Test
    public void tapsCloserThanTwoSecondsAreRefused() throws Exception {
        openSettings();
        // No tap helper here, so clickTime keeps its real value: the first tap starts a page, the
        // second within two seconds starts nothing and shows a toast.
        rows.performItemClick(rows.getChildAt(6), 6, 0);
        assertNotNull(shadowOf(main).getNextStartedActivity());
        rows.performItemClick(rows.getChildAt(5), 5, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.click_too_often), latestToast());
        // Waits the full two seconds in real time before tapping the same row again, which is then
        // accepted.
        Thread.sleep(2000);
        rows.performItemClick(rows.getChildAt(5), 5, 0);
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serverRowLogsOutToTheServerChoiceOnlyWhenConfirmed() throws Exception {
        openSettings();
        // A session cookie for SERVER lets the test tell whether logging out clears it.
        CookieManager.getInstance().setCookie(SERVER, "PHPSESSID=abc");
        tap(1);
        // Cancel leaves the login flag, the cookie and the current screen untouched.
        dialog(R.string.set_server_switch_title_tips).findViewById(R.id.tv_cancel).performClick();
        assertTrue(SharedPreferencesUtils.getBoolean2(app, "login"));
        assertNotNull(CookieManager.getInstance().getCookie(SERVER));
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(1);
        dialog(R.string.set_server_switch_title_tips).findViewById(R.id.tv_confirm).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginServerActivity.class.getName(), next.getComponent().getClassName());
        // The two flags together start the server choice in a new task and clear the old one, so
        // back cannot return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(SharedPreferencesUtils.getBoolean2(app, "login"));
        assertNull(CookieManager.getInstance().getCookie(SERVER));
    }

    @Test
    public void pushRowSwitchesRegistrationAndAsksForNotifications() throws Exception {
        openSettings();
        // Push starts Off, as the first test showed. The first tap turns it on and registers,
        // giving a token, and with notifications enabled no permission tip appears.
        tap(4);
        assertEquals("On", row(4, R.id.tv_detail_set));
        assertTrue(SharedPreferencesUtils.getBoolean2(app, "isPush"));
        assertNotNull(XGPushConfig.getToken(app));
        assertNull(dialog(R.string.notification_permission_tips));

        // With notifications disabled, the next tap still turns push off and drops the token, but
        // it also shows the permission tip; confirming opens the app's notification settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        tap(4);
        assertEquals("Off", row(4, R.id.tv_detail_set));
        assertFalse(SharedPreferencesUtils.getBoolean2(app, "isPush"));
        assertNull(XGPushConfig.getToken(app));
        dialog(R.string.notification_permission_tips).findViewById(R.id.tv_confirm).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
