/*
 * Exercises UpdateApkServer under Robolectric by building the service, starting it with an intent
 * that carries the download url and new version name, and watching it through a ProgressCallback
 * listener, its downloadStats field, notification id 1 and the file SaveKeyCloud.apk in the
 * external files dir. The listener's onProgress fills progress and onError fills states, so each
 * test reads the service's reported sequence from those two lists. Tests wait on downloadStats and
 * then idle the main looper, so that callbacks posted there reach the listener before anything is
 * asserted.
 */
package com.aldedex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.rendara.fragment.update.InstallApkFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateApkServerTest extends JobTestBase {
    private static final String APK = SERVER + "download/SaveKeyCloud_1.1.30.apk";
    /**
     * Percent values in the order onProgress received them.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * One string per onError call: the code alone when the message is empty, else "code:msg". So
     * -1 with an empty message is stored as "-1", and 2 with a text is stored as "2:" plus that
     * text.
     */
    private final List<String> states = new ArrayList<>();
    private final InstallApkFragment.ProgressCallback page = new InstallApkFragment.ProgressCallback() {
        @Override
        public void onProgress(int percent) {
            progress.add(percent);
        }

        @Override
        public void onError(int code, String msg) {
            states.add(msg.isEmpty() ? String.valueOf(code) : code + ":" + msg);
        }
    };
    /**
     * Set by newService; start and every assertion read it, so newService must run first in each
     * test.
     */
    private UpdateApkServer service;

    private UpdateApkServer newService() {
        chooseServer();
        service = Robolectric.buildService(UpdateApkServer.class).create().get();
        return service;
    }

    private void start(String url) {
        // Calls onStartCommand directly with flags 0 and startId 1, so each call is one start
        // request that the service may accept or ignore.
        service.onStartCommand(new Intent(app, UpdateApkServer.class).putExtra("url", url).putExtra("newVersion", "v1.1.30"), 0, 1);
    }

    private File download() {
        // The path the assertions expect the service to write to; nothing in the test creates it.
        return new File(app.getExternalFilesDir(null), "SaveKeyCloud.apk");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theProgressIsThePercentageReadAndTheNotificationShowsIt() {
        newService().setListener(page);
        start(APK);
        // Waits on both the state and a final 100, so the progress list is complete before it is
        // checked.
        await(() -> service.downloadStats == 1 && !progress.isEmpty() && progress.get(progress.size() - 1) == 100);
        // More than two values rules out a download reported only at its start and its end.
        assertTrue(progress.toString(), progress.size() > 2);
        // Each percent must be non-negative and below the next one, so a repeat such as 40, 40
        // fails.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i - 1) < progress.get(i) && progress.get(i - 1) >= 0);
        }
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so its text views
        // and progress bar can be read as they would be shown.
        View shown = shadowOf(notifications()).getNotification(1).contentView.apply(app, new FrameLayout(app));
        assertEquals("100%", ((TextView) shown.findViewById(R.id.tv_02)).getText().toString());
        assertEquals("Download complete", ((TextView) shown.findViewById(R.id.tv_01)).getText().toString());
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.pb_01)).getProgress());
    }

    @Test
    public void downloadStateMachine() {
        newService().setListener(page);
        // Setting the listener alone reports -1 with an empty message, before any start.
        assertEquals(Arrays.asList("-1"), states);

        start(SERVER + "download/none.apk");
        // The start reports 0 at once, before any network result.
        assertEquals(Arrays.asList("-1", "0"), states);
        await(() -> service.downloadStats == 2);
        // The failure report is posted to the main looper, so it appears in states only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("-1", "0", "2:服务器联系失败"), states);
        // A failed download leaves no file behind.
        assertFalse(download().exists());

        // a failed download may start again; while it runs or once it is done, another start is ignored
        start(APK);
        // This second start comes while the first is running and adds no entry, so the expected
        // list gains only one "0".
        start(APK);
        await(() -> service.downloadStats == 1);
        // Once the state is 1, a third start adds nothing either.
        start(APK);
        assertEquals(Arrays.asList("-1", "0", "2:服务器联系失败", "0", "1"), states);
        // More than 500 * 1024 = 512000 bytes shows that the body was saved to the file.
        assertTrue(download().length() > 500 * 1024);

        // a page that binds after the download ends learns it, and the service ends with its notification
        service.setListener(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", states.get(states.size() - 1));
        // Notification 1 is gone, and the shadow records this service as the next one stopped.
        assertNull(shadowOf(notifications()).getNotification(1));
        assertEquals(UpdateApkServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aPackageThatIsNotTheInstalledAppIsRefused() {
        // Grants the install permission, so a refusal below comes from the package check and not
        // from a missing permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        newService();
        start(APK);
        await(() -> service.downloadStats == 1);
        // the downloaded file (not this app's package) is not handed to the installer, and is deleted
        assertNull(app.getPackageManager().getPackageArchiveInfo(download().getPath(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the posted work runs, no installer activity has been started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(download().exists());
    }
}
