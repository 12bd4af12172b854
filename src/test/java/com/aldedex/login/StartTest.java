/*
 * Checks where a cold start from the launcher lands, depending on what earlier runs saved. Each
 * test launches AboutActivity and follows two started activities to the screen the splash picks.
 * With nothing saved, that screen is server choice. A saved sign-in sends the user on to
 * MainActivity. A cleared login flag stops at sign-in. The MyGlobal fields are cleared by hand so
 * each start must rebuild them from preferences.
 */
package com.aldedex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.MainActivity;
import com.aldedex.tpns.AboutActivity;
import com.rendara.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends JobTestBase {

    /** The launcher starts the app: AboutActivity, the splash, and the screen the splash chooses. */
    private Activity launch() {
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity about = Robolectric.buildActivity(AboutActivity.class, start).setup().get();
        // The inner follow gives the splash that AboutActivity starts, and the outer one gives the
        // screen the splash then starts.
        return follow(follow(about));
    }

    @Test
    public void firstStartOffersTheServersAndSignInShowsTheChosenOne() {
        Activity choice = launch();
        assertEquals(LoginServerActivity.class, choice.getClass());
        choice.findViewById(R.id.button_test).performClick();

        // Clicking the test-server button must save SERVER under selectUrl before the sign-in
        // screen is followed.
        assertEquals(SERVER, SharedPreferencesUtils.getStringOrEmpty(app, "selectUrl"));
        Activity signIn = follow(choice);
        assertEquals(LoginAccountActivity.class, signIn.getClass());
        assertEquals("Test server", ((TextView) signIn.findViewById(R.id.tv_selectUrl)).getText().toString());
    }

    @Test
    public void aSignedInUserIsSignedInAgainAtStart() {
        signIn();
        // Clearing the in-memory login and server URL leaves only what signIn saved, so the uid
        // checked below can only come back through the sign-in made at start.
        MyGlobal.loginInfo = null;
        MyGlobal.serverurl = "";
        Activity signInScreen = launch();
        // The sign-in screen finishes only once that sign-in completes, so the test polls before
        // reading the started intent.
        await(signInScreen::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(signInScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", MyGlobal.loginInfo.getUid());
    }

    @Test
    public void afterLogoutStartStaysAtSignIn() {
        signIn();
        // logout clears the flag and leaves the user record
        SharedPreferencesUtils.putBoolean(app, "login", false);
        MyGlobal.loginInfo = null;
        Activity signInScreen = launch();
        assertEquals(LoginAccountActivity.class, signInScreen.getClass());
        // No dialog and no finish together show that no automatic sign-in was begun.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(signInScreen.isFinishing());
    }
}
