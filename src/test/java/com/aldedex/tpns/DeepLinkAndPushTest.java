package com.aldedex.tpns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.login.LoginAccountActivity;
import com.aldedex.main.MainActivity;
import com.aldedex.main.MainScreenTestBase;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

public class DeepLinkAndPushTest extends MainScreenTestBase {
    /**
     * A page on the test server named by query parameters; the links below carry it unencoded as
     * their url value.
     */
    private static final String NOTICE_PAGE = SERVER + "index.php?m=&c=Index&a=showMain&id=3";

    private static Activity open(String link) {
        // Null stands for a launch without a link.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void notificationLinkOpensItsPageOnceSignedIn() {
        signIn();
        // follow steps from each activity to the one it started: AboutActivity to the splash, the
        // splash to login, and login to main.
        Activity splash = follow(open("savekey://com.aldedex.cloud/notify_detail?url=" + NOTICE_PAGE));
        LoginAccountActivity login = (LoginAccountActivity) follow(splash);
        // Login must finish first, so that the main screen has been started when it is followed.
        await(login::isFinishing);
        MainActivity main = (MainActivity) follow(login);
        WebView page = main.findViewById(R.id.webView);
        // getView exposes the platform WebView inside the X5 wrapper, and that view's shadow
        // records the last loaded url.
        assertEquals(NOTICE_PAGE, shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
    }

    @Test
    public void onlyShortcutAndNotificationLinksNameAPage() {
        String[][] cases = {{"savekey://com.aldedex.cloud/shortCut_detail?url=" + NOTICE_PAGE, NOTICE_PAGE},
                {"savekey://com.aldedex.cloud/notify_detail?url=" + NOTICE_PAGE, NOTICE_PAGE},
                {"savekey://com.aldedex.cloud/other?url=" + NOTICE_PAGE, ""}, {null, ""}};
        for (String[] c : cases) {
            // Reset before each case, so a value left by an earlier case cannot satisfy a later
            // one.
            MyGlobal.jumpURL = "";
            open(c[0]);
            // String.valueOf turns the null case into the text "null" for the failure message.
            assertEquals(String.valueOf(c[0]), c[1], MyGlobal.jumpURL);
        }
    }

    private static String pushLog() {
        // Joins every message logged under the tag, so a check can match text from any result so
        // far.
        return ShadowLog.getLogsForTag("MyGlobal").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void pushResultsReachTheAppsReceiver() {
        XGPushManager.registerPush(app);
        // The expected line includes the stored token, so it matches only after registration has
        // saved one.
        await(() -> pushLog().contains("注册成功1. token：" + XGPushConfig.getToken(app)));

        XGPushManager.deliver(app, XGPushManager.KIND_SHOWED, "门锁提醒", "前门已打开", null, null);
        // A shown message makes the app post its own notification with id 2, carrying the content
        // as big text.
        await(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2) != null);
        Notification own = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("门锁提醒", own.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("前门已打开", own.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        String link = "savekey://com.aldedex.cloud/notify_detail?url=" + NOTICE_PAGE;
        // The custom content is JSON whose key field the receiver logs. The click starts an intent
        // for the link, which resolves to AboutActivity.
        XGPushManager.deliver(app, XGPushManager.KIND_CLICKED, "门锁提醒", "前门已打开", "{\"key\":\"door\"}", link);
        await(() -> pushLog().contains("通知被打开"));
        assertTrue(pushLog().contains("get custom value:door"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.resolveActivity(app.getPackageManager()).getClassName());
        assertEquals(link, opened.getDataString());

        // A text message is only logged, with its title and content.
        XGPushManager.deliver(app, XGPushManager.KIND_TEXT, "同步", "刷新设备列表", null, null);
        await(() -> pushLog().contains("收到消息:XGPushTextMessage [title=同步, content=刷新设备列表"));
    }
}
