/*
 * Checks the hidden update trigger on the account sign-in screen. Nine taps on the logo show no
 * update dialog, even after half a second and a looper idle. The tenth tap leads, once the update
 * check answers, to an UpdateDialog that is showing.
 */
package com.aldedex.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.login.LoginAccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.UpdateDialog;

public class BaseActivityTest extends JobTestBase {

    @Test
    public void tenTapsOnTheLogoCheckForAnUpdate() throws Exception {
        chooseServer();
        LoginAccountActivity screen = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        View logo = screen.findViewById(R.id.iv_logo);
        for (int i = 0; i < 9; i++) logo.performClick();
        // The pause and idle give a check started too early time to show its dialog, so the
        // assertion below can catch it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        logo.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
