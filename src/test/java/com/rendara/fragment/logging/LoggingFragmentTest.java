/*
 * Opens the logs page, a ShowFragmentActivity given ShowFragmentEntity type 3, for a signed-in
 * user and checks what its RecyclerView shows as the cloud stub answers. rows() binds each
 * position into a fresh view holder and reads its title, so results do not depend on what has been
 * laid out. The tabs tv_whole, tv_sys and tv_timing pick a log type and show the selected one in
 * sky blue, and pullToRefresh replays a drag on the SmartRefreshLayout to reload the list. To
 * change the data, a test writes a new JSON file and restarts CloudServer from it, or stops the
 * server so that requests fail.
 */
package com.rendara.fragment.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.main.ShowFragmentActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;

public class LoggingFragmentTest extends JobTestBase {
    /**
     * The four subjects of the stub's logs, in the order the all tab shows them.
     */
    private static final List<String> ALL = Arrays.asList("定时任务：客厅灯", "定时任务：窗帘", "系统维护通知", "新功能：语音唤醒");

    private ShowFragmentActivity page;
    private RecyclerView list;

    private void openLogs() {
        signIn();
        Intent intent = new Intent(app, ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(3));
        page = Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
        list = page.findViewById(R.id.rv_listView);
        // The list fills only after the first request has been answered.
        await(() -> list.getAdapter().getItemCount() > 0);
    }

    /** The subjects of the rows, as the list's adapter binds them. */
    private List<String> rows() {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created with view type 0 and bound directly, so they are never attached
            // to the list.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /** The user drags the list down and lets go. */
    private void pullToRefresh() {
        View layout = page.findViewById(R.id.srl_refresh_layout);
        // All events share this down time, and each event's time grows with the distance dragged.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves from y=50 to 650 in steps of 50, thirteen moves and 600 px in all, far enough that
        // the release starts a refresh.
        for (int y = 50; y <= 650; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
        // Runs one second of main-looper time so that the release settles and the refresh starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int textColor(int id) {
        return ((TextView) page.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void logsLoadOnOpeningAndOnPullToRefresh() throws Exception {
        openLogs();
        assertEquals(ALL, rows());

        // Reads the default stub data and adds one log, so the refreshed list should grow from
        // four rows to five.
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/cloud-data.json").toPath()), StandardCharsets.UTF_8));
        data.getJSONArray("appLogs").add(new JSONObject().fluentPut("log_type", "1").fluentPut("log_subject", "新版本发布")
                .fluentPut("content", "v1.1.30").fluentPut("dtime", "2026-12-01 08:00:00"));
        File file = File.createTempFile("cloud-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
        // Restarts the stub from the copy, so the refresh reads the new data.
        CloudServer.start(file.getPath(), 80, 5000);
        pullToRefresh();
        await(() -> list.getAdapter().getItemCount() == 5);
        // The new log comes first, ahead of the four older ones.
        assertEquals("新版本发布", rows().get(0));
    }

    @Test
    public void eachTabLoadsOnlyItsTypeAndShowsThatItIsOn() {
        openLogs();
        int on = page.getColor(R.color.sky_blue);
        assertEquals(on, textColor(R.id.tv_whole));

        page.findViewById(R.id.tv_sys).performClick();
        // Only the two system notices remain.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("系统维护通知", "新功能：语音唤醒"), rows());
        assertEquals(on, textColor(R.id.tv_sys));
        assertNotEquals(on, textColor(R.id.tv_whole));
        assertNotEquals(on, textColor(R.id.tv_timing));

        page.findViewById(R.id.tv_timing).performClick();
        // Waits on the first title, because the count is 2 for both this tab and the previous one.
        await(() -> rows().get(0).startsWith("定时任务"));
        assertEquals(Arrays.asList("定时任务：客厅灯", "定时任务：窗帘"), rows());
        assertEquals(on, textColor(R.id.tv_timing));
        assertNotEquals(on, textColor(R.id.tv_sys));

        // pull-to-refresh keeps the tab's type
        pullToRefresh();
        SmartRefreshLayout layout = page.findViewById(R.id.srl_refresh_layout);
        // Waits for the refresh to end, so the rows read are the refreshed ones.
        await(() -> layout.getState() != RefreshState.Refreshing);
        assertEquals(Arrays.asList("定时任务：客厅灯", "定时任务：窗帘"), rows());

        page.findViewById(R.id.tv_whole).performClick();
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(ALL, rows());
    }

    @Test
    public void aFailedRequestLeavesTheList() throws Exception {
        openLogs();
        CloudServer.stop();
        // Lets pending main-looper work run after the server stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pullToRefresh();
        // Gives the failing request real time to return, then runs its posted result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed refresh keeps the previous four rows instead of clearing them.
        assertEquals(ALL, rows());
        SmartRefreshLayout layout = page.findViewById(R.id.srl_refresh_layout);
        await(() -> layout.getState() != RefreshState.Refreshing);
        // Switching tabs with the server down also keeps the old rows, even though they no longer
        // match the tab.
        page.findViewById(R.id.tv_sys).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ALL, rows());
    }
}
