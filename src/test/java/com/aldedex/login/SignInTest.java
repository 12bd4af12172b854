package com.aldedex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.MainActivity;
import com.rendara.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends JobTestBase {

    @Test
    public void accountSignInOpensTheMainScreenAndStoresTheUser() {
        chooseServer();
        LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_user_loginaccount)).setText("alice");
        ((EditText) activity.findViewById(R.id.edittext_password_loginaccount)).setText("alice123");
        ((CheckBox) activity.findViewById(R.id.checkBox_user_privacy)).setChecked(true);
        activity.findViewById(R.id.button_ok_loginaccount).performClick();

        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPreferencesUtils.getBoolean2(app, "login"));
        assertEquals("1001", MyGlobal.loginInfo.getUid());
        assertTrue(SharedPreferencesUtils.getString2(app, "userInfo").contains("\"username\":\"alice\""));
    }
}
