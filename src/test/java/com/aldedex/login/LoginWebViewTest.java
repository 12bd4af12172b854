/*
 * Tests LoginWebViewActivity, the web screen opened from links on the account sign-in screen.
 * open() taps a link on a fresh sign-in screen, builds the activity it started and returns what
 * its WebView loaded; page() builds the screen directly with a uri extra. The tests check that
 * only addresses on the chosen server are loaded or followed, and that back walks the page history
 * before closing. They also check that the page's confirm shows a dialog on this screen, its
 * prompt is cancelled, and a sign-in redirect closes the screen.
 */
package com.aldedex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginWebViewTest extends JobTestBase {

    /** The page that a link of the account sign-in opens, and the address its web view loads. */
    private String open(int link) {
        chooseServer();
        LoginAccountActivity account = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        account.findViewById(link).performClick();
        Activity page = follow(account);
        assertEquals(LoginWebViewActivity.class, page.getClass());
        // Null when the screen refused to load the given address.
        return shadowOf((WebView) page.findViewById(R.id.login_webView)).getLastLoadedUrl();
    }

    @Test
    public void forgotPasswordRegisterAndPrivacyOpenTheirPages() {
        assertEquals(SERVER + "index.php?m=&c=uc&a=forget_pwd", open(R.id.textview_forget_loginaccount));
        assertEquals(SERVER + "index.php?m=&c=Uc&a=register", open(R.id.textview_register_loginaccount));
        // Unlike the other two, the privacy page's address does not depend on the chosen server.
        assertEquals("http://www.vendor.example/app/privacypolicy/en/privacy.html", open(R.id.button_user_privaty));
    }

    private Activity page(String uri) {
        Intent intent = new Intent(app, LoginWebViewActivity.class).putExtra("uri", uri);
        return Robolectric.buildActivity(LoginWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void onlyTheCloudIsLoadedAndBackGoesThroughThePages() {
        // An address off the chosen server leaves the WebView with nothing loaded.
        assertNull(shadowOf((WebView) page("http://elsewhere.example/").findViewById(R.id.login_webView)).getLastLoadedUrl());

        Activity activity = page(SERVER + "index.php?m=&c=Uc&a=register");
        WebView webView = activity.findViewById(R.id.login_webView);
        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl()); // the page loaded, as the web engine records it
        // Both foreign addresses are swallowed. The second begins with the server's host name
        // followed by another domain and is refused all the same.
        for (String foreign : new String[]{"http://elsewhere.example/x", "http://test.vendor.example.elsewhere.example/"}) {
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, foreign));
        }
        // Refused links leave the loaded page unchanged.
        assertEquals(SERVER + "index.php?m=&c=Uc&a=register", shadow.getLastLoadedUrl());
        // A link on the chosen server is loaded by the app in the same view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, SERVER + "index.php?m=&c=uc&a=agreement");
        assertEquals(SERVER + "index.php?m=&c=uc&a=agreement", shadow.getLastLoadedUrl());
        // Recording it gives two history entries, so the first back press has somewhere to go.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());

        activity.findViewById(R.id.btn_back).performClick();
        // The first back press returns to the previous page and keeps the screen open; the second,
        // with no history left, finishes it.
        assertEquals(SERVER + "index.php?m=&c=Uc&a=register", webView.getUrl());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The page's confirm asks on this page and answers the page; its prompt is answered at once. */
    @Test
    public void thePagesConfirmAndPromptAreAnswered() {
        Activity activity = page(SERVER + "index.php?m=&c=Uc&a=register");
        WebView webView = activity.findViewById(R.id.login_webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<JsResult> answered = new ArrayList<>();
        // The result's listener records each answer, so the list shows whether, and how often, the
        // page was answered.
        JsResult confirm = new JsResult(answered::add);
        assertTrue(chrome.onJsConfirm(webView, SERVER, "?", confirm));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's context wraps this activity, so it is shown on this screen.
        assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer may come through the looper, so it is awaited. Exactly one answer, the same
        // result object, is expected.
        await(() -> !answered.isEmpty());
        assertEquals(Arrays.asList(confirm), answered);

        JsPromptResult prompt = ShadowJsPromptResult.newInstance();
        assertTrue(chrome.onJsPrompt(webView, SERVER, "?", "", prompt));
        // The prompt gets no dialog and is cancelled at once.
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    @Test
    public void theSignInRedirectClosesThePage() {
        Activity activity = page(SERVER + "index.php?m=&c=Uc&a=register");
        WebView webView = activity.findViewById(R.id.login_webView);
        // A link to the server's sign-in page with a ReturnUrl parameter ends the screen instead
        // of being loaded.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                SERVER + "index.php?m=&c=Uc&a=login&ReturnUrl=%2Findex.php");
        await(activity::isFinishing);
    }
}
