package com.aldedex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aldedex.main.MainActivity;
import com.aldedex.main.MainScreenTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rendara.util.SharedPreferencesUtils;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class CloudPageTest extends MainScreenTestBase {
    /**
     * A device page on the chosen server, used both as a link to follow and as scanned text.
     */
    private static final String DEVICE_PAGE = SERVER + "index.php?m=&c=Index&a=device&id=7";

    private static WebView page(Activity a) {
        return a.findViewById(R.id.webView);
    }

    /** The system WebView the X5 one falls back to here. */
    private static ShadowWebView web(Activity a) {
        return shadowOf((android.webkit.WebView) page(a).getView());
    }

    private static SavekeyCloudFragment fragment(MainActivity a) {
        // Assumes the cloud fragment is the first fragment the main screen holds.
        return (SavekeyCloudFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void pageLoadsWithTheUsersCookiesShowsProgressAndReloadsOnPull() {
        // Theme 2 is preset so the theme cookie can be checked against the stored preference.
        SharedPreferencesUtils.putString(app, "sty", "2");
        MainActivity a = startMain().get();
        assertEquals(SERVER, web(a).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(SERVER);
        // The cookies carry the user id, name, stored theme and stored password value, all taken
        // from the signed-in user.
        for (String c : new String[]{"uid=1001", "username=alice", "theme=2", "password=7acce4566aa81a7f6ac2d94c04341ef0"}) {
            assertTrue(cookies, cookies.contains(c));
        }

        page(a).getWebChromeClient().onProgressChanged(page(a), 40);
        // Progress below 100 shows a tips dialog with the percentage. At 100 it closes, so no
        // dialog containing a percent sign is left.
        await(() -> showingDialog(R.id.tv_tips, "40%") != null);
        page(a).getWebChromeClient().onProgressChanged(page(a), 100);
        await(() -> showingDialog(R.id.tv_tips, "%") == null);

        SwipeRefreshLayout pull = a.findViewById(R.id.swipeRefreshLayout);
        // Counting from the current value keeps reloads made during start-up out of the check.
        int reloads = web(a).getReloadInvocations();
        pullDown(pull);
        assertTrue(pull.isRefreshing());
        assertEquals(reloads + 1, web(a).getReloadInvocations());
        // The refresh spinner stops once the reloaded page reports full progress.
        page(a).getWebChromeClient().onProgressChanged(page(a), 100);
        await(() -> !pull.isRefreshing());
    }

    /** A pull down: the layout shows its spinner and, once it has settled, calls its listener (no drawing here to settle it). */
    private static void pullDown(SwipeRefreshLayout pull) {
        // The test sets the spinner itself, then calls the listener read from the private
        // mListener field, as a settled pull gesture would.
        pull.setRefreshing(true);
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The page's theme cookie: an empty or unchanged value keeps the theme, another one recreates the screen with it. */
    @Test
    public void aDifferentThemeCookieFromThePageSwitchesTheTheme() {
        ActivityController<MainActivity> main = startMain();
        MainActivity a = main.get();
        page(a).getWebViewClient().onPageFinished(page(a), SERVER);  // theme= (empty) as the app set it
        // A condition that is already true just idles the main looper once, so any recreation
        // would have been posted and run by now.
        await(() -> true);
        // The same activity means an empty theme cookie did not recreate the screen.
        assertSame(a, main.get());

        CookieManager.getInstance().setCookie(SERVER, "theme=1");
        page(a).getWebViewClient().onPageFinished(page(a), SERVER);
        // The new theme is saved at once, before the screen is recreated; the recreated activity
        // only appears after the looper runs.
        assertEquals("1", SharedPreferencesUtils.getString2(app, "sty"));
        await(() -> main.get() != a);
        MainActivity recreated = main.get();
        // The title colour of the recreated screen is the one expected for theme 1, so the layout
        // was inflated with the new theme.
        assertEquals(Color.parseColor("#D32F2F"), ((TextView) recreated.findViewById(R.id.tv_01)).getCurrentTextColor());

        page(recreated).getWebViewClient().onPageFinished(page(recreated), SERVER);  // theme=1 again
        await(() -> true);
        assertSame(recreated, main.get());
    }

    /** The user answers the system's permission dialog that the activity opened last. */
    private void answerPermissionDialog(Activity a, boolean grant) {
        Intent dialog;
        // Skips any other started activities until it reaches the system permission request. It
        // then answers with every requested name granted, or every one denied.
        do {
            dialog = shadowOf(a).getNextStartedActivity();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(dialog.getAction()));
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting also updates the app's permission state, so later permission checks pass.
        if (grant) shadowOf(app).grantPermissions(names);
        shadowOf(a).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void qrCodeLinkAsksForTheCameraThenScansAndOpensTheAddress() throws Exception {
        MainActivity a = startMain().get();
        // The main screen asks for permissions when it starts. That request is refused and drained
        // here, so the next answer goes to the camera request.
        answerPermissionDialog(a, false);  // the main screen's own request
        assertTrue(page(a).getWebViewClient().shouldOverrideUrlLoading(page(a), "js://qrCode?"));
        assertEquals(a.getString(R.string.savekey_cloud_f_Scanning_permission), latestToast());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        answerPermissionDialog(a, false);  // refused: the link asks again
        // After a refusal the app shows its camera-refused toast. The next tap on the link starts
        // a new request, which is granted below.
        assertEquals(a.getString(R.string.forbid_camera_scanner), latestToast());
        assertTrue(page(a).getWebViewClient().shouldOverrideUrlLoading(page(a), "js://qrCode?"));

        answerPermissionDialog(a, true);
        // The scanner starts only after the grant is handled on the looper, so the test waits for
        // it.
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        String address = DEVICE_PAGE;
        // The capture screen is built while camera.image names the generated QR file. The property
        // is cleared in finally so it does not outlive this test.
        System.setProperty("camera.image", qrImage(address).getPath());
        try {
            Activity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
            // The capture activity's own result code and intent are handed back, as if it had
            // finished.
            shadowOf(a).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        } finally {
            System.clearProperty("camera.image");
        }
        // The scanned text is first offered to the page through window.qrcodeCallback.
        assertEquals("window.qrcodeCallback('" + address + "');", web(a).getLastEvaluatedJavascript());
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("null");  // the page did not take it
        // When the page answers "null", the app loads the scanned address itself.
        assertEquals(address, web(a).getLastLoadedUrl());
    }

    /** What the page answers to the scanned text: taken by the page, opened when an address, else the not-a-QR-code dialog. */
    @Test
    public void scannedTextGoesToThePageOrIsOpenedOrRefused() {
        MainActivity a = startMain().get();
        String notQr = a.getString(R.string.not_QR);
        String[][] cases = {{"1", DEVICE_PAGE}, {"0", DEVICE_PAGE}, {null, "WIFI:S:HomeWiFi;;"}, {"1", "it's"}};
        for (String[] c : cases) {
            String before = web(a).getLastLoadedUrl();
            // Delivers the scan result straight to the fragment, with request code 11002 and the
            // text under qr_scan_result.
            fragment(a).onActivityResult(11002, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", c[1]));
            if (c[1].equals("it's")) assertEquals("window.qrcodeCallback('it\\'s');", web(a).getLastEvaluatedJavascript());
            web(a).getLastEvaluatedJavascriptCallback().onReceiveValue(c[0]);
            boolean opened = !"1".equals(c[0]) && c[1].contains("http://");
            boolean refused = !"1".equals(c[0]) && !opened;
            assertEquals(opened ? c[1] : before, web(a).getLastLoadedUrl());
            assertEquals(refused, showingDialog(R.id.tv_tip, notQr) != null);
            // Confirming closes the dialog, so the next case does not find it still showing.
            if (refused) showingDialog(R.id.tv_tip, notQr).findViewById(R.id.tv_confirm).performClick();
        }
    }

    @Test
    public void shortcutLinkPinsTheShownPageToTheHomeScreen() {
        MainActivity a = startMain().get();
        // The app takes this link itself and returns true; the shortcut pinned below carries this
        // page's address.
        assertTrue(page(a).getWebViewClient().shouldOverrideUrlLoading(page(a), DEVICE_PAGE));
        // the device page names its panel through the app's local_obj interface
        ((SavekeyCloudFragment.InJavaScriptLocalObj) web(a).getJavascriptInterface("local_obj")).getShareContent("客厅面板");
        // The shortcut command pins exactly one shortcut. Its label is the name passed through
        // local_obj, and its data is a savekey address with the device page appended as the url
        // parameter.
        assertTrue(page(a).getWebViewClient().shouldOverrideUrlLoading(page(a), "js://shortCutDevice?"));

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("客厅面板", pinned.get(0).getShortLabel().toString());
        assertEquals("savekey://com.aldedex.cloud/shortCut_detail?url=" + DEVICE_PAGE, pinned.get(0).getIntent().getDataString());
    }

    @Test
    public void backGoesThroughThePageHistoryBeforeTheExitHint() {
        MainActivity a = startMain().get();
        web(a).pushEntryToHistory(SERVER);
        web(a).pushEntryToHistory(DEVICE_PAGE);
        // With two history entries, the first back press goes back in the page and shows no toast.
        a.onBackPressed();
        assertEquals(1, web(a).getGoBackInvocations());
        assertNull(latestToast());
        // At the first entry the page cannot go back, so the go-back count stays at 1 and the exit
        // hint is shown instead.
        a.onBackPressed();
        assertEquals(1, web(a).getGoBackInvocations());
        assertEquals(a.getString(R.string.app_back_exit), latestToast());
    }

    private static File qrImage(String text) throws Exception {
        // Encodes the text as a 300 by 300 ZXing matrix and paints set modules black, others
        // white. It writes the result as a PNG temp file that is deleted when the JVM exits.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
