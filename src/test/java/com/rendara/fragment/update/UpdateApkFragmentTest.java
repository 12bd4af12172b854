/*
 * Robolectric tests of the version page that ShowFragmentActivity shows for ShowFragmentEntity(4).
 * Each test signs in, builds the activity and clicks a row or the icon. Where the app waits on the
 * server, the test polls with await before checking views, the latest dialog or toast, and the
 * static flags in MyGlobal.
 */
package com.rendara.fragment.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.ShowFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.UpdateDialog;

public class UpdateApkFragmentTest extends JobTestBase {

    /**
     * Signs in before the activity exists, then runs it through setup (create, start, resume,
     * visible) with the page number under the "type" extra.
     */
    private ShowFragmentActivity openVersionPage() {
        signIn();
        Intent intent = new Intent(app, ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(4));
        return Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsNameVersionAndTheBadgeOnceANewerVersionIsKnown() {
        ShowFragmentActivity page = openVersionPage();
        View root = page.getWindow().getDecorView();
        assertEquals("SaveKey Cloud", text(root, R.id.tv_app_name));
        // The label comes from the installed version name, here 1.1.25, written with a capital V.
        assertEquals("Version V1.1.25", text(root, R.id.tv_version_code));
        // No check has run yet, so the new-version badge is still hidden.
        assertEquals(View.GONE, page.findViewById(R.id.iv_update_apk).getVisibility());

        page.findViewById(R.id.ll_02).performClick();
        // The check answers asynchronously, so the dialog is polled for rather than read at once;
        // the server offers 1.1.30, which is newer than 1.1.25.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Version v1.1.30 is available. Update now?", text(dialog.getWindow().getDecorView(), R.id.tv_update_content));

        dialog.dismiss();
        // This is a fresh activity built from the same intent. Its badge is visible only because
        // the first activity's check result was kept after that activity.
        ShowFragmentActivity again = Robolectric.buildActivity(ShowFragmentActivity.class, page.getIntent()).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_update_apk).getVisibility());
    }

    @Test
    public void historyListsTheServersVersionsWithRowsThatExpandAndCollapse() {
        ShowFragmentActivity page = openVersionPage();
        page.findViewById(R.id.ll_01).performClick();
        Activity history = follow(page);
        assertEquals("Version history", text(history.getWindow().getDecorView(), R.id.tv_title));
        ListView list = history.findViewById(R.id.lv_01);
        // The adapter appears only after the server answers. A count of three means every version
        // is listed, newest first.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // getView with no view to reuse builds a fresh row, so the expand and collapse taps below
        // act on this one row object.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Version: v1.1.30", text(row, R.id.tv_01));
        assertEquals("Released: 2026-11-20", text(row, R.id.tv_02));
        assertEquals(View.GONE, row.findViewById(R.id.tv_03).getVisibility());
        row.findViewById(R.id.iv_01).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_03).getVisibility());
        assertEquals("Changes:\n新增设备配网。\n优化云端页面加载。", text(row, R.id.tv_03));
        row.findViewById(R.id.iv_01).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.tv_03).getVisibility());
        assertEquals("Version: v1.1.20", text(list.getAdapter().getView(2, null, list), R.id.tv_01));
    }

    @Test
    public void checkSaysThereIsNoUpdateWhenTheServerHasThisVersion() {
        // This is set before the page is built, so the check compares 1.1.30 with the server's
        // 1.1.30 and finds nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.aldedex.cloud").versionName = "1.1.30";
        ShowFragmentActivity page = openVersionPage();
        page.findViewById(R.id.ll_02).performClick();
        await(() -> "You already have the latest version".equals(latestToast()));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(MyGlobal.updateApk);
    }

    @Test
    public void eightTapsOnTheIconSwitchToTheTestDownloadPathAndBack() {
        ShowFragmentActivity page = openVersionPage();
        View icon = page.findViewById(R.id.iv_icon);
        // Seven taps leave the flag alone and the eighth switches it. Eight more switch it back,
        // so the count starts again after each switch.
        for (int i = 0; i < 7; i++) icon.performClick();
        assertFalse(MyGlobal.isDebugUpdate);
        icon.performClick();
        assertTrue(MyGlobal.isDebugUpdate);
        assertTrue(latestToast().startsWith("使用测试路径测试升级"));
        for (int i = 0; i < 8; i++) icon.performClick();
        assertFalse(MyGlobal.isDebugUpdate);
        assertEquals("切换为正式环境升级流程", latestToast());
    }
}
