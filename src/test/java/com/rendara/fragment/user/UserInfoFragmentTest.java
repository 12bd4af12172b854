/*
 * Robolectric tests of the user info page that ShowFragmentActivity shows for
 * ShowFragmentEntity(6). The page fetches the member's record from the server and shows the logout
 * button only once it has the record, so the tests poll for that button before checking fields. A
 * failed fetch leaves the button hidden and shows the server's message. Other tests follow the
 * phone and password rows to their web pages and confirm the logout dialog.
 */
package com.rendara.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aldedex.JobTestBase;
import com.bumptech.glide.Glide;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.login.ClassReceiveUserinfoLogin;
import com.aldedex.login.LoginAccountActivity;
import com.aldedex.main.ShowFragmentActivity;
import com.rendara.util.SharedPreferencesUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

public class UserInfoFragmentTest extends JobTestBase {

    /** A new process's image loader: an avatar still loading when an earlier test ended would hold up this one. */
    @Before
    public void newImageLoader() throws Exception {
        // tearDown is static, so it is invoked with a null receiver. setAccessible lets the call
        // work whether or not the method is public, and a Glide without tearDown fails every test
        // here with NoSuchMethodException.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** The user info page (6), as the settings header opens it. */
    private ShowFragmentActivity openUserInfo() {
        // The page is built without signing in, so each test sets up the account state it needs
        // beforehand.
        Intent intent = new Intent(app, ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(6));
        return Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMemberRecord() {
        signIn();
        ShowFragmentActivity page = openUserInfo();
        await(() -> page.findViewById(R.id.bt_next).getVisibility() == View.VISIBLE);
        assertEquals("alice", text(page, R.id.account_05));
        assertEquals("13800000001", text(page, R.id.phone_05));
        assertEquals("Bound", text(page, R.id.tv_wechat_05));
        assertEquals("Bound", text(page, R.id.tv_email_05));
        ImageView avatar = page.findViewById(R.id.iv_user_icon);
        // The avatar arrives after the record; a BitmapDrawable means an image was decoded and
        // set.
        await(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aFailedRequestShowsTheServersMessage() {
        // There is no signIn here. A saved account is written straight to the "userInfo"
        // preference as fastjson, with a uid for which the server answers with an error.
        chooseServer();
        ClassReceiveUserinfoLogin dave = new ClassReceiveUserinfoLogin();
        dave.setUid("1004");
        dave.setUsername("dave");
        dave.setPassword("408f5a7b6ad4a15b45b3368a98561a8a");
        SharedPreferencesUtils.putString(app, "userInfo", JSON.toJSONString(dave));
        ShowFragmentActivity page = openUserInfo();
        await(() -> latestToast() != null);
        // The page puts its own text in front of the server's message. The logout button stays
        // hidden because no record arrived.
        assertEquals("Could not load the account:用户资料不存在", latestToast());
        assertEquals(View.GONE, page.findViewById(R.id.bt_next).getVisibility());
    }

    @Test
    public void changePhoneAndPasswordOpenTheirWebPages() {
        signIn();
        ShowFragmentActivity page = openUserInfo();
        page.findViewById(R.id.v_modify_photo_02).performClick();
        // The activity that follow returns is cast, because the web pages are also
        // ShowFragmentActivity.
        ShowFragmentActivity web = (ShowFragmentActivity) follow(page);
        assertEquals(web.getString(R.string.user_info_modify_phone), text(web, R.id.tv_title));
        assertEquals(SERVER + "index.php?m=&c=Index&a=mobileNumber", ((WebView) web.findViewById(R.id.webView)).getUrl());

        page.findViewById(R.id.v_modify_pass).performClick();
        web = (ShowFragmentActivity) follow(page);
        assertEquals(web.getString(R.string.user_info_modify_psd), text(web, R.id.tv_title));
        assertEquals(SERVER + "index.php?m=&c=Index&a=updatePassword", ((WebView) web.findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void logoutAsksThenOpensTheAccountSignInAlone() {
        signIn();
        ShowFragmentActivity page = openUserInfo();
        await(() -> page.findViewById(R.id.bt_next).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.bt_next).performClick();
        // The logout button asks first; nothing is cleared until the positive button is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work that the confirmation posts to the main looper must run before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginAccountActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK leaves the sign-in screen as the only activity in its
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(SharedPreferencesUtils.getBoolean2(app, "login"));
    }
}
