/*
 * Drives the X5 kernel install dialog end to end against the cloud server the base class starts.
 * install() signs in, shows the dialog on a bare activity, checks the opening question, taps OK
 * and checks the waiting text. Each test then pumps the main looper until the dialog reaches its
 * final state. The first test lets the download finish, then checks the saved kernel file and the
 * failure outcome, which leaves only a dismiss button. The second serves data without a kernel
 * entry and expects the error title and message.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.cloud.CloudServer;

public class X5InstallDialogTest extends JobTestBase {
    /**
     * Set by install() and read by text(), so install() must run before any text lookup.
     */
    private X5InstallDialog dialog;

    /** The dialog as settings opens it when the X5 core is off, and the user taps "Install". */
    private void install() {
        signIn();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new X5InstallDialog(screen, 1, null);
        dialog.show();
        assertEquals("The X5 browser kernel is not installed. Download and install it now?", text(R.id.tv_tip));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("Requesting the download address…", text(R.id.tv_02));
    }

    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsTheCoreInstallsItThroughTheSdkAndShowsTheResult() {
        install();
        // cl_01 turning visible marks the end of the download and install attempt; await keeps
        // idling the main looper while worker threads post their progress.
        await(() -> dialog.findViewById(R.id.cl_01).getVisibility() == View.VISIBLE);
        File core = new File(app.getExternalFilesDir(null), "x5.tbs.apk");
        // The bound is more than 1000 × 1024 = 1,024,000 bytes, so an empty or cut-off file fails
        // the test.
        assertTrue(core.length() > 1000 * 1024);
        // the SDK cannot install a core here and reports it; the dialog shows that outcome
        assertEquals("The kernel could not be installed, the system kernel stays in use.", text(R.id.tv_tip));
        assertEquals("OK", text(R.id.tv_no));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_ok).getVisibility());
    }

    @Test
    public void aServerWithoutACoreAddressShowsTheError() throws Exception {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/cloud-data.json").toPath()), StandardCharsets.UTF_8));
        // Dropping every softVersions entry whose soft_type is 2 leaves the server with no kernel
        // package, which the dialog reports as the request error checked below.
        data.getJSONArray("softVersions").removeIf(v -> ((JSONObject) v).getIntValue("soft_type") == 2);
        File file = File.createTempFile("cloud-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // Restarting with the edited copy replaces the data served by the setup in the base class.
        // It must happen before install() so that the dialog's request reads it.
        CloudServer.start(file.getPath(), 80, 5000);

        install();
        await(() -> "Error".equals(text(R.id.tv_title)));
        assertEquals("Request failed:no kernel package on the server", text(R.id.tv_tip));
        assertEquals("Close", text(R.id.tv_ok));
    }
}
