/*
 * Tests signing in from the account and phone screens against the cloud server from the base
 * class. signInScreen fills in the user, password and privacy box on a fresh account screen for
 * the chosen server and taps OK; tests then wait for the screen to finish or for a toast. A good
 * sign-in must open the main screen. It must also leave the user in MyGlobal.loginInfo and as
 * stored JSON with the login flag. A refused one must leave the screen open, its button enabled
 * and no request started. The phone test reads the code the server recorded for the number and
 * tries a wrong code first.
 */
package com.aldedex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.MainActivity;
import com.rendara.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.CloudServer;

public class SignInTest extends JobTestBase {

    private LoginAccountActivity signInScreen(String user, String password, boolean privacyTicked) {
        chooseServer();
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_user_loginaccount)).setText(user);
        ((EditText) activity.findViewById(R.id.edittext_password_loginaccount)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkBox_user_privacy)).setChecked(privacyTicked);
        activity.findViewById(R.id.button_ok_loginaccount).performClick();
        return activity;
    }

    @Test
    public void accountSignInOpensTheMainScreenAndStoresTheUser() {
        // The server answers this account with uid 1002, checked below; it differs from the 1001
        // that signIn() would set.
        LoginAccountActivity activity = signInScreen("bob", "bob456", true);

        await(activity::isFinishing);
        Activity main = follow(activity);
        assertEquals(MainActivity.class, main.getClass());
        // follow consumes the MainActivity start intent and builds the screen, so its views can be
        // read.
        assertTrue(SharedPreferencesUtils.getBoolean2(app, "login"));
        // what the main screen, the voice records and the account pages read
        assertEquals("Test server", ((TextView) main.findViewById(R.id.tv_debug)).getText().toString());
        // The user line shows the account name after an ID: prefix.
        assertEquals("ID:bob", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("1002", MyGlobal.loginInfo.getUid());
        // The stored JSON is read back into the same class, checking the fields a later start
        // would restore.
        ClassReceiveUserinfoLogin stored = JSON.parseObject(SharedPreferencesUtils.getString2(app, "userInfo"),
                ClassReceiveUserinfoLogin.class);
        assertEquals("1002", stored.getUid());
        assertEquals("bob", stored.getUsername());
        assertEquals(SERVER, stored.getUrl());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheScreenStays() {
        LoginAccountActivity activity = signInScreen("alice", "alice321", true);

        // A wrong password only gives a toast: the OK button is enabled again and the login flag
        // stays false.
        await(() -> "Sign-in failed, please check your account and password".equals(latestToast()));
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.button_ok_loginaccount).isEnabled());
        assertFalse(SharedPreferencesUtils.getBoolean2(app, "login"));
    }

    @Test
    public void whatIsMissingIsNamedAndNothingIsSent() {
        // Each check builds a new screen and reads the newest toast, so each message belongs to
        // its own attempt. The order is an empty account, an empty password, an unticked privacy
        // box, then no network with all fields valid.
        assertRefused(signInScreen("", "alice123", true), "Please enter your account");
        assertRefused(signInScreen("alice", "", true), "Please enter your password");
        assertRefused(signInScreen("alice", "alice123", false), "Please read and accept the privacy policy first");
        // Removing the active network comes last because it stays in effect for the rest of the
        // test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertRefused(signInScreen("alice", "alice123", true), "The network is not available, please check your connection");
    }

    /**
     * The latest dialog is read across all attempts in the test, so a null proves that none of
     * them got as far as a request.
     */
    private void assertRefused(LoginAccountActivity activity, String message) {
        assertEquals(message, latestToast());
        // a request starts with the loading dialog and a disabled button
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.findViewById(R.id.button_ok_loginaccount).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePasswordCanBeShownAndHiddenAndTheUserNameCleared() {
        // No server is chosen, since showing, hiding and clearing send nothing.
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.edittext_password_loginaccount);
        EditText user = activity.findViewById(R.id.edittext_user_loginaccount);
        user.setText("alice");

        // The first tap shows the password by dropping the password transformation; the second tap
        // restores it.
        activity.findViewById(R.id.imageview_hide_loginaccount).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.imageview_hide_loginaccount).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The clear icon empties the user name field.
        activity.findViewById(R.id.imageview_clear_loginaccount).performClick();
        assertEquals("", user.getText().toString());
    }

    @Test
    public void phoneSignInWithTheSentCodeOpensTheMainScreenAndAWrongCodeIsRefused() {
        chooseServer();
        LoginAccountActivity account = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        account.findViewById(R.id.textview_phone_loginaccount).performClick();
        LoginPhoneActivity activity = (LoginPhoneActivity) follow(account);
        Spinner areas = activity.findViewById(R.id.spinner_area_loginphone);
        // The area list comes from the server, so the test waits for its five entries; China +86
        // is selected by default.
        await(() -> areas.getCount() == 5);
        assertEquals("China +86", areas.getSelectedItem());

        ((EditText) activity.findViewById(R.id.edittext_phone_loginphone)).setText("13800000001");
        activity.findViewById(R.id.button_code_loginphone).performClick();
        // The code button is disabled after the tap. The test waits for that before reading the
        // code the server recorded for "+86 13800000001".
        await(() -> !activity.findViewById(R.id.button_code_loginphone).isEnabled());
        String code = CloudServer.sentCode("+86 13800000001");

        EditText codeField = activity.findViewById(R.id.edittext_code_loginphone);
        // Picks a code that surely differs from the sent one: if the server sent 123456 the test
        // types 654321, otherwise 123456.
        codeField.setText(code.equals("123456") ? "654321" : "123456");
        activity.findViewById(R.id.button_ok_loginphone).performClick();
        await(() -> "The verification code could not be sent or is wrong".equals(latestToast()));
        assertFalse(activity.isFinishing());

        codeField.setText(code);
        activity.findViewById(R.id.button_ok_loginphone).performClick();
        await(activity::isFinishing);
        // The next started activity is only inspected, not built, because only its class matters
        // here.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Signing in with this phone number gives uid 1001, the same user that signIn() sets up in
        // other tests.
        assertEquals("1001", MyGlobal.loginInfo.getUid());
        assertTrue(SharedPreferencesUtils.getBoolean2(app, "login"));
    }
}
