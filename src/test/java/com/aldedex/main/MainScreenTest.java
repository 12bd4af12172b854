/*
 * Drives MainActivity and the checks it runs at start: the saved theme colours the tabs, tab
 * clicks move the pager, and a second back press within two seconds leaves the app. Newer app
 * versions raise a badge and an update dialog, the saved language is applied again, and server
 * notices appear one at a time. Every test starts the screen through startMain, which signs in
 * when no login is held, and finds dialogs by the text they show with showingDialog. The expected
 * version and notice texts are the ones the server returns to these requests.
 */
package com.aldedex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.mode.ApkUpdateUtils;
import com.aldedex.mode.MultiLanguageUtils;
import com.rendara.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;


public class MainScreenTest extends MainScreenTestBase {

    /**
     * Tab text colour shows both the theme and which tab is selected, so the tests compare colours
     * instead of reading internal state.
     */
    private static int tabColor(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** The update badge on the settings tab. */
    private static View badge(MainActivity a) {
        // Searching inside ll_05 ties iv_update_apk to the settings tab.
        return a.findViewById(R.id.ll_05).findViewById(R.id.iv_update_apk);
    }

    @Test
    public void savedThemeColoursTheMainScreen() {
        // Each pair is a saved sty value and the colour that tv_01, the tab selected at start,
        // must take; the empty and unknown values fall back to the colour of 3, e.g. sty 9 gives
        // #2E9D5B.
        String[][] cases = {{"0", "#5F6B73"}, {"1", "#D32F2F"}, {"2", "#0097A7"}, {"3", "#2E9D5B"}, {"", "#2E9D5B"}, {"9", "#2E9D5B"}};
        for (String[] c : cases) {
            SharedPreferencesUtils.putString(app, "sty", c[0]);
            // A new screen is built for each case, so each saved value is read at start.
            assertEquals("sty " + c[0], Color.parseColor(c[1]), tabColor(startMain().get(), R.id.tv_01));
        }
    }

    @Test
    public void tabsSwitchPagesAndPermissionsAreAsked() {
        MainActivity a = startMain().get();
        // With the default server the hold-to-talk area is shown; the end of this test shows that
        // another saved server hides it.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_mic).getVisibility());
        // Only the last request is read, and containsAll lets it ask for more permissions than
        // these five.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        CustomViewPager pager = a.findViewById(R.id.viewpager);
        int selected = Color.parseColor("#2E9D5B");

        // ll_05 maps to pager page 1 and ll_01 to page 0, so tab position and page index are not
        // the same.
        a.findViewById(R.id.ll_05).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, tabColor(a, R.id.tv_05));
        // The colours are checked both ways: the chosen tab turns the selected colour and the
        // other tab loses it.
        assertTrue(selected != tabColor(a, R.id.tv_01));

        a.findViewById(R.id.ll_01).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, tabColor(a, R.id.tv_01));
        assertTrue(selected != tabColor(a, R.id.tv_05));

        // the Iran server as the server choice saves it (requests still go to the stand-in): no hold-to-talk
        SharedPreferencesUtils.putString(app, "selectUrl", "http://203.0.113.10/ctrl/");
        // The saved choice and the global are set together, so neither still names the default
        // server when the new screen starts.
        MyGlobal.serverurl = "http://203.0.113.10/ctrl/";
        assertEquals(View.GONE, startMain().get().findViewById(R.id.rl_mic).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity a = startMain().get();
        String hint = a.getString(R.string.app_back_exit);
        // The previous manager is kept so finally can restore it; a manager that throws on exit
        // would otherwise stay in place for the rest of the JVM.
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so only checkExit changes behaviour: System.exit
        // becomes a SecurityException the test can catch instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        // Intents left from start-up are cleared so the checks below see only what the back
        // presses start.
        shadowOf(a).clearNextStartedActivities();
        try {
            a.onBackPressed();
            assertEquals(hint, latestToast());
            // 2.1 s is just past the two-second window, so the next press counts as a first press
            // again: the hint shows anew and nothing is started.
            Thread.sleep(2100);
            // Reset so latestToast reads the second hint rather than the first.
            ShadowToast.reset();
            a.onBackPressed();  // too late: the hint again, nothing left
            assertEquals(hint, latestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
            try {
                // This press comes within two seconds of the previous one, so the screen calls
                // System.exit(0), which the manager turns into the exception.
                a.onBackPressed();
                fail("the second back did not leave");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
            // The home intent must have been started before System.exit, because the thrown
            // exception ends onBackPressed at that call.
            assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void newerVersionShowsBadgeAndDialogAtStartUntilDeclined() {
        MainActivity a = startMain().get();
        // The version check runs after start, so the dialog appears later; await polls until it is
        // showing.
        await(() -> showingDialog(R.id.tv_update_content, "v1.1.30") != null);
        assertEquals(View.VISIBLE, badge(a).getVisibility());
        // Declining saves the offered version under version, which is what lets the next start
        // skip the dialog.
        showingDialog(R.id.tv_update_content, "v1.1.30").findViewById(R.id.tv_cancel).performClick();
        assertEquals("v1.1.30", SharedPreferencesUtils.getString2(app, "version"));

        // Reset so the await below can only be met by the new screen's own check.
        MyGlobal.updateApk = false;
        MainActivity again = startMain().get();
        await(() -> MyGlobal.updateApk);
        assertEquals(View.VISIBLE, badge(again).getVisibility());
        // The declined version still raises the badge but no longer opens a dialog at start.
        assertNull(showingDialog(R.id.tv_update_content, "v1.1.30"));
    }

    /** Installed version against the server's newest v1.1.30: newer only when the first differing segment is higher. */
    @Test
    public void versionsCompareFromTheHighestSegmentAndADeclinedOneIsSkipped() {
        chooseServer();
        // A plain Activity hosts ApkUpdateUtils, so the check runs directly and not through
        // MainActivity's start-up.
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Against 1.1.30, 1.0.99 still gets the badge because 0 < 1 in the second segment decides
        // before 99 > 30, and 1.2.0 does not because 2 > 1 decides first.
        String[][] cases = {{"1.1.25", "true"}, {"1.0.99", "true"}, {"0.9.40", "true"}, {"1.1.30", "false"},
                {"1.2.0", "false"}, {"2.0.1", "false"}};
        for (String[] c : cases) {
            // Changes the versionName the package manager reports for the app, without
            // reinstalling it.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
            // A new INVISIBLE badge each round lets await tell when the check is done, because the
            // check ends with VISIBLE or GONE.
            ImageView badge = new ImageView(a);
            badge.setVisibility(View.INVISIBLE);
            new ApkUpdateUtils(a).requestUpdate(true, badge);
            await(() -> badge.getVisibility() != View.INVISIBLE);
            assertEquals(c[0], Boolean.parseBoolean(c[1]) ? View.VISIBLE : View.GONE, badge.getVisibility());
        }

        // With v1.1.30 saved as declined and 1.1.25 installed, a start-time check passes false to
        // its callback, so skipped turns true.
        SharedPreferencesUtils.putString(app, "version", "v1.1.30");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.25";
        boolean[] skipped = {false};
        new ApkUpdateUtils(a, update -> skipped[0] = !update).requestUpdate(true, null);
        await(() -> skipped[0]);
        // asked for by the user (not at start), a declined version is offered all the same
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        new ApkUpdateUtils(a).requestUpdate(false, null);
        await(() -> showingDialog(R.id.tv_update_content, "v1.1.30") != null);
    }

    /** English chosen with changeLanguage stays English when setLanguage applies the saved choice at the next start. */
    @Test
    public void aSavedEnglishChoiceIsAppliedAtTheNextStart() {
        // changeLanguage saves the choice and setLanguage reads it back as a new start would, so
        // the locale shows that the saved value survives.
        MultiLanguageUtils.changeLanguage(app, "en");
        MultiLanguageUtils.setLanguage(app);
        assertEquals("en", MultiLanguageUtils.getAppLocale(app).getLanguage());
    }

    @Test
    public void noticesShowOneAfterAnotherAndTheNewestDateIsKept() {
        startMain();
        // The notices come from a start-up check, so the first one is awaited before any click.
        await(() -> showingDialog(R.id.tv_title, "欢迎使用") != null);
        Dialog notice = showingDialog(R.id.tv_title, "欢迎使用");
        assertEquals("欢迎使用云端控制。\n可在设置中添加设备。", ((TextView) notice.findViewById(R.id.tv_tip)).getText().toString());
        notice.findViewById(R.id.tv_confirm).performClick();
        // Confirming the first notice shows the next one at once, without another wait.
        assertNotNull(showingDialog(R.id.tv_title, "服务器维护"));
        notice = showingDialog(R.id.tv_title, "服务器维护");
        notice.findViewById(R.id.tv_confirm).performClick();
        assertFalse(notice.isShowing());
        // After the last notice is confirmed, the newest notice time is kept under
        // pop_dtime_later; the next test filters with that key.
        assertEquals("2026-11-25 09:30:00", SharedPreferencesUtils.getString2(app, "pop_dtime_later"));
    }

    @Test
    public void onlyNoticesAfterTheKeptDateAreShown() {
        // A kept time that lies after the first notice and before the second: only the newer
        // notice may show.
        SharedPreferencesUtils.putString(app, "pop_dtime_later", "2026-09-01 08:00:00");
        startMain();
        await(() -> showingDialog(R.id.tv_title, "服务器维护") != null);
        assertNull(showingDialog(R.id.tv_title, "欢迎使用"));
        showingDialog(R.id.tv_title, "服务器维护").findViewById(R.id.tv_confirm).performClick();
        // Confirming the only remaining notice leaves no notice showing.
        assertNull(showingDialog(R.id.tv_title, "服务器维护"));
    }
}
