/*
 * Checks that a TipsDialog shown with only a tip, and no button texts, ignores taps on both
 * buttons. The listener appends to a StringBuilder, and after clicks on tv_cancel and tv_confirm
 * the builder must still hold nothing. A bare Activity hosts the dialog, which is found as
 * Robolectric's latest AlertDialog.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.aldedex.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    @Test
    public void buttonsWithoutTextIgnoreTaps() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends its name here, so any call would show up in the final text.
        StringBuilder taps = new StringBuilder();
        new TipsDialog(screen).setTip("tip").show(new TipsDialog.ActionListener() {
            @Override
            public void onCancel(TipsDialog dialog) {
                taps.append("cancel");
            }

            @Override
            public void onConfirm(TipsDialog dialog) {
                taps.append("confirm");
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("", taps.toString());
    }
}
