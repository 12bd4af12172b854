/*
 * Robolectric tests of the account cancellation page that ShowFragmentActivity shows for
 * ShowFragmentEntity(8). A code is requested by tapping the phone or email button, and a countdown
 * on that button shows the server has answered. CloudServer.sentCode then gives the code issued to
 * a recipient, or null if none was issued, and confirm enters it. A right code starts the phone
 * sign-in in a cleared task and clears the login flag; an empty or wrong code starts nothing.
 */
package com.rendara.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.login.LoginPhoneActivity;
import com.aldedex.main.ShowFragmentActivity;
import com.rendara.util.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;

import standin.cloud.CloudServer;

public class UserUnsubscribeFragmentTest extends JobTestBase {
    /**
     * These are the recipients whose issued codes are read back from CloudServer.
     */
    private static final String PHONE = "+86 13800000001";
    private static final String EMAIL = "alice@mail.example";

    /** Alice signed in, on the cancellation page (8). */
    private Activity openCancellation() {
        signIn();
        Intent intent = new Intent(app, ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(8));
        return Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Asks for a code and waits until the app has the answer: the button counts down. */
    private static void sendCode(Activity page, int button) {
        page.findViewById(button).performClick();
        // The wait stops at the first countdown label, so a caller can still read "(60 s)" before
        // it ticks down to 59.
        await(() -> text(page, button).endsWith("(60 s)"));
    }

    /**
     * confirm does not wait. An empty code is refused at once, while a code that is sent needs the
     * caller to await the server's answer.
     */
    private static void confirm(Activity page, String code) {
        ((EditText) page.findViewById(R.id.et_input)).setText(code);
        page.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void thePhoneCodeCancelsTheAccountAndOpensThePhoneSignInAlone() {
        // The test reaches the page through the screens rather than by its number: the info page,
        // its account row, the classified page, then that page's account row.
        signIn();
        Intent intent = new Intent(app, ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(6));
        Activity info = Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
        info.findViewById(R.id.account_02).performClick();
        Activity classified = follow(info);
        assertEquals(classified.getString(R.string.user_info_title_classified), text(classified, R.id.tv_title));
        classified.findViewById(R.id.account_02).performClick();
        Activity page = follow(classified);

        sendCode(page, R.id.tv_get_phone);
        confirm(page, CloudServer.sentCode(PHONE));
        // peek leaves the intent in place, so getNextStartedActivity below still finds it.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(SharedPreferencesUtils.getBoolean2(app, "login"));
    }

    @Test
    public void oneCodeButtonCountsDownWhileTheOtherWaits() {
        Activity page = openCancellation();
        sendCode(page, R.id.tv_get_email);
        assertEquals("Code sent to email (60 s)", text(page, R.id.tv_get_email));
        // A tap on the other button while one button counts down sends nothing: no phone code
        // exists afterwards, and the phone button's label is unchanged.
        page.findViewById(R.id.tv_get_phone).performClick();
        // Waiting until the label shows 59 s gives the tap time to reach the server, had a request
        // been sent.
        await(() -> text(page, R.id.tv_get_email).equals("Code sent to email (59 s)"));
        assertNull(CloudServer.sentCode(PHONE));
        assertEquals("Send code to phone", text(page, R.id.tv_get_phone));

        // The email code alone completes the cancellation, with no phone code ever issued.
        confirm(page, CloudServer.sentCode(EMAIL));
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(LoginPhoneActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmailCodeSentWithoutASessionCookieCountsDown() throws Exception {
        Activity page = openCancellation();
        // CloudServer is stopped so that this test's server can take the same address and port.
        CloudServer.stop();
        // a server that sends the code but sets no cookie
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", ex -> {
            byte[] ok = "{\"success\":true,\"message\":\"ok\"}".getBytes();
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        server.start();
        try {
            sendCode(page, R.id.tv_get_email);
        } finally {
            // The server is stopped even when the wait fails, so the port is freed for later
            // tests.
            server.stop(0);
        }
    }

    @Test
    public void anEmptyCodeIsRefusedAndAWrongOneShowsTheServersMessage() {
        Activity page = openCancellation();
        confirm(page, "");
        // An empty code is refused without a request, so the toast can be read at once.
        assertEquals("Please enter the verification code", latestToast());

        sendCode(page, R.id.tv_get_phone);
        confirm(page, "wrong");
        await(() -> "验证码错误".equals(latestToast()));
        // The wrong code leaves the account signed in, with no activity started.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(SharedPreferencesUtils.getBoolean2(app, "login"));
    }
}
