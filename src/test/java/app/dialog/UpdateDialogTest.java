package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.main.ShowFragmentActivity;
import com.aldedex.mode.ApkUpdateUtils;
import com.aldedex.server.UpdateApkServer;
import com.rendara.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import standin.cloud.CloudServer;

public class UpdateDialogTest extends JobTestBase {
    /**
     * Set by checkForUpdate; update starts from it to reach the install page.
     */
    private ShowFragmentActivity versionPage;

    /** Version page, "check": the server's newer version opens the update dialog. */
    private Dialog checkForUpdate() {
        signIn();
        Intent intent = new Intent(app, ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(4));
        versionPage = Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
        versionPage.findViewById(R.id.ll_02).performClick();
        // Waits until the dialog on top is an UpdateDialog, which happens only once the server's
        // answer has been handled.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** "Update": the service the dialog started runs, and the install page it opened binds to it. */
    private Activity update(Dialog dialog) {
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent started;
        // Walks the started-service queue past any other services the app started along the way.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(UpdateApkServer.class.getName()));
        ServiceController<UpdateApkServer> service = Robolectric.buildService(UpdateApkServer.class, started).create();
        // Makes binding to UpdateApkServer return the created instance's binder, so the install
        // page talks to the same service the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateApkServer.class), service.get().binder);
        Activity install = follow(versionPage);
        // Idles so the page's bind completes before the service receives its start command.
        shadowOf(Looper.getMainLooper()).idle();
        // Flags 0 and start id 1, as for a first start.
        service.startCommand(0, 1);
        return install;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void skipRemembersTheVersionAndTheNextAutomaticCheckStaysQuiet() {
        Dialog dialog = checkForUpdate();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("v1.1.30", SharedPreferencesUtils.getStringOrEmpty(app, "version"));

        boolean[] started = {true};
        // requestUpdate(true, ...) is the automatic check; the callback reporting false ends the
        // wait.
        new ApkUpdateUtils(versionPage, isUpdate -> started[0] = isUpdate).requestUpdate(true, null);
        await(() -> !started[0]);
        // The latest dialog is still the dismissed one, so the automatic check opened nothing.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void updateDownloadsWithProgressThenTheInstallPageOffersInstall() {
        Activity install = update(checkForUpdate());
        assertEquals("Install update", text(install, R.id.tv_title));
        await(() -> "Install".equals(text(install, R.id.tv_ok)));
        assertEquals("100%", text(install, R.id.tv_pace));
        assertEquals(100, ((ProgressBar) install.findViewById(R.id.pb_01)).getProgress());
        assertEquals("The download is complete, install it now.\nNew version:v1.1.30\nCurrent version:V1.1.25",
                text(install, R.id.tv_tips));
        // the service checks the permission to install unknown apps, which is not given yet
        await(() -> "Installing apps from this source is not allowed".equals(latestToast()));

        // Without the permission, the tap shows a prompt first and opens the settings page for
        // this package later.
        install.findViewById(R.id.tv_ok).performClick();
        assertEquals("Please allow installing apps from this source, then tap Install again", latestToast());
        // The settings intent is delayed; 1500 ms of fake time lets it start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent settings = shadowOf(install).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.aldedex.cloud", settings.getDataString());
    }

    @Test
    public void aFailedDownloadShowsTheFailureWithItsMessage() {
        Dialog dialog = checkForUpdate();
        CloudServer.stop();
        Activity install = update(dialog);
        await(() -> "Close".equals(text(install, R.id.tv_ok)));
        assertTrue(text(install, R.id.tv_tips), text(install, R.id.tv_tips).startsWith("Update failed:下载error = java.net.ConnectException"));
        // The failed download leaves no apk in the app's external files directory.
        assertFalse(new File(app.getExternalFilesDir(null), "SaveKeyCloud.apk").exists());
    }
}
