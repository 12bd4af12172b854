/*
 * Exercises voice control, where hold-to-talk on the microphone button and the wake word both open
 * GlobalDialogActivity as an overlay. EventManagerFactory.speak feeds the recognised text. Each
 * exchange goes to the cloud, is answered with a toast or a clip, and is saved as a record for uid
 * 1001. The @Before hook maps every bundled mp3 to its offset, so played names each clip
 * MediaPlayer opens, and gives every clip one second of length, which clipEnds lets pass. The
 * helpers overlay, closes, heard and spoke wrap the looper idling and polling these asynchronous
 * paths need. Later tests cover the voice settings and records pages, the length limit on
 * recognised text and the PCM cache for spoken replies.
 */
package com.aldedex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldedex.JobTestBase;
import com.aldedex.cloud.R;
import com.aldedex.entity.RecordMessageEntity;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.Md5Util;
import com.aldedex.global.MyGlobal;
import com.aldedex.mode.play.MyPlay;
import com.aldedex.sql.SqlHelper;
import com.baidu.speech.EventManagerFactory;
import com.google.common.util.concurrent.Uninterruptibles;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.cloud.CloudServer;

public class VoiceTest extends JobTestBase {
    /**
     * The reply text the cache test speaks, whose MD5 names its PCM file.
     */
    private static final String UNKNOWN_VOICE = "抱歉，没有找到这个指令";
    /** The bundled clips by their place in the app's package, as MediaPlayer gets them. */
    private static Map<Long, String> clips;
    /**
     * The clips opened in this test, in order; an entry is null when the offset is not among the
     * bundled mp3 files.
     */
    private final List<String> played = new ArrayList<>();

    @Before
    public void microphoneAndSpeaker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (clips == null) {
            clips = new HashMap<>();
            // The asset root plus the four clip folders; only names ending in .mp3 are mapped.
            for (String dir : new String[]{"", "cn_error", "en_error", "cn_wakeup", "en_wakeup"}) {
                for (String name : app.getAssets().list(dir)) {
                    String path = dir.isEmpty() ? name : dir + "/" + name;
                    // Different files lie at different offsets in the package, so the offset
                    // identifies the clip.
                    if (name.endsWith(".mp3")) clips.put(app.getAssets().openFd(path).getStartOffset(), path);
                }
            }
        }
        // Every descriptor-based data source is logged to played and replaced by the asset path as
        // its key.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            played.add(clips.get(offset));
            return clips.get(offset);
        });
        // every clip plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private MainActivity mainScreen() {
        // Each test signs in again, so the records it saves belong to uid 1001, which saved reads.
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void touch(View view, int action) {
        // Down time and event time are both now, and the single pointer at (1,1) lies within the
        // view's bounds.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    private static ActivityController<GlobalDialogActivity> overlay(MainActivity main) {
        // Idling first runs the posted start of the overlay, so the started intent is there to
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GlobalDialogActivity.class.getName(), next.getComponent().getClassName());
        // The overlay is built from the exact intent MainActivity sent, so any extras it carries
        // reach it.
        return Robolectric.buildActivity(GlobalDialogActivity.class, next).setup();
    }

    /** The overlay finishes; Android then destroys it. */
    private static void closes(ActivityController<GlobalDialogActivity> overlay) {
        // finish alone does not drive the later life-cycle steps here, so pause, stop and destroy
        // are run by hand once it is finishing.
        await(() -> overlay.get().isFinishing());
        overlay.pause().stop().destroy();
    }

    /** The clip that plays (a second long) plays out. */
    private static void clipEnds() {
        // Moves the main looper clock by the one-second clip length set in @Before, so the
        // completion callback runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean spoke(String utterance) {
        // Matches the log line that ends with the fixed end-of-playback phrase and the id passed
        // to the player, e.g. startPlayBaiduTTS(text, "3") is matched by spoke("3").
        return ShadowLog.getLogsForTag("SaveKeyCloud").stream().anyMatch(l -> l.msg.endsWith("结束播放：" + utterance));
    }

    private static List<RecordMessageEntity> saved() {
        return SqlHelper.getSqlHelper().getRecordMessage("1001");
    }

    private static RecordMessageEntity heard(int count) {
        // Records are saved only after the cloud replies, so this polls until exactly count exist
        // and returns the newest, e.g. heard(2) is the second exchange.
        await(() -> saved().size() == count);
        return saved().get(count - 1);
    }

    private File cache(String text) {
        // A cached reply is stored as pcm/ plus the MD5 of its text plus .pcm in the external
        // files folder; this rebuilds that name.
        return new File(app.getExternalFilesDir(null), "pcm/" + Md5Util.encrypt2ToMD5(text) + ".pcm");
    }

    private ShowFragmentActivity page(int type) {
        // The type extra picks the page: 0 is voice settings and 2 the records page, as the tests
        // below use them.
        Intent intent = new Intent(app, ShowFragmentActivity.class).putExtra("type", new ShowFragmentEntity(type));
        return Robolectric.buildActivity(ShowFragmentActivity.class, intent).setup().get();
    }

    /** Wake-up switched on before, the wake word is said and the wake clip plays out. */
    private ActivityController<GlobalDialogActivity> wake(MainActivity main) {
        // Fed while wake-up listening is on; the overlay must open and the last clip played must
        // come from cn_wakeup.
        EventManagerFactory.speak("你好小键");
        ActivityController<GlobalDialogActivity> overlay = overlay(main);
        assertTrue(played.get(played.size() - 1).startsWith("cn_wakeup/"));
        // Command listening starts only after the wake clip ends, so later speak calls are heard
        // as commands.
        clipEnds();
        return overlay;
    }

    @Test
    public void holdToTalkAnswersAKnownCommandAndRecordsIt() {
        MainActivity main = mainScreen();
        View mic = main.findViewById(R.id.iv_voice);
        touch(mic, MotionEvent.ACTION_DOWN);
        ActivityController<GlobalDialogActivity> overlay = overlay(main);
        // The result arrives while the finger is still down; the cloud knows this command and
        // answers it.
        EventManagerFactory.speak("打开客厅灯");

        RecordMessageEntity record = heard(1);
        assertEquals("打开客厅灯", record.getMsg());
        assertEquals("客厅灯已打开", record.getAnswerMsg());
        // MyGlobal.list keeps the exchanges in memory alongside the database record.
        assertEquals("客厅灯已打开", MyGlobal.list.get(0).getAnswerMsg());
        assertEquals("好的，客厅灯已打开", latestToast());
        // Playback 1 ends before the finger lifts, and lifting then finishes the overlay at once.
        await(() -> spoke("1"));
        touch(mic, MotionEvent.ACTION_UP);
        assertTrue(overlay.get().isFinishing());
    }

    @Test
    public void holdToTalkWithoutMicrophonePermissionRecordsNothing() {
        // Denied before the screen starts, so both the start-up request and the button see no
        // microphone.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = mainScreen();
        // Consumes the permission-request intent so the null check below concerns only the press.
        shadowOf(main).getNextStartedActivity(); // the permissions it asks for
        touch(main.findViewById(R.id.iv_voice), MotionEvent.ACTION_DOWN);
        EventManagerFactory.speak("打开客厅灯");

        assertEquals(main.getString(R.string.mic_permissions), latestToast());
        // No overlay and no record: the press ends at the permission toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void failedRequestAndUnknownCommandPlayTheErrorClipAndAreRecorded() throws Exception {
        MainActivity main = mainScreen();
        View mic = main.findViewById(R.id.iv_voice);
        // With the cloud server stopped, the request fails; the failure is still saved as the
        // answer and the error clip plays.
        CloudServer.stop();
        touch(mic, MotionEvent.ACTION_DOWN);
        ActivityController<GlobalDialogActivity> overlay = overlay(main);
        EventManagerFactory.speak("打开窗帘");
        RecordMessageEntity failed = heard(1);
        assertEquals("打开窗帘", failed.getMsg());
        assertTrue(failed.getAnswerMsg().contains("5000"));
        assertEquals(Arrays.asList("faileTTS_cn.mp3"), played);
        touch(mic, MotionEvent.ACTION_UP);
        closes(overlay);

        // The server comes back before the second press, but it does not know this command, so a
        // second error clip plays and a second record is saved.
        CloudServer.start("stubs/cloud-data.json", 80, 5000);
        touch(mic, MotionEvent.ACTION_DOWN);
        overlay(main);
        EventManagerFactory.speak("打开车库门");
        assertEquals("没有找到指令：打开车库门", heard(2).getAnswerMsg());
        assertEquals(Arrays.asList("faileTTS_cn.mp3", "faileTTS_cn.mp3"), played);
        // The failed exchange counts too, so MyGlobal.list holds both.
        assertEquals(2, MyGlobal.list.size());
    }

    @Test
    public void wakeWordSwitchedOnInVoiceSettingsOpensTheOverlayAndListensAfterTheClip() throws Exception {
        MainActivity main = mainScreen();
        ShowFragmentActivity settings = page(0);
        ListView rows = settings.findViewById(R.id.lv_voice);
        // Row 1 toggles wake-up; turning it on hides the hold-to-talk area on the main screen and
        // saves isAwakenUp.
        rows.performItemClick(null, 1, 0);
        assertEquals(View.GONE, main.findViewById(R.id.rl_mic).getVisibility());
        assertTrue(SharedPreferencesUtils.getBoolean2(app, "isAwakenUp"));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the clip started by
        // startPlayLocal can be checked after the wake word.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MyPlay.getInstance().startPlayLocal(4, "4");
        ActivityController<GlobalDialogActivity> overlay = wake(main);
        // The wake word stops the clip already playing: its player reaches END, the state after
        // release.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        EventManagerFactory.speak("打开客厅灯");
        assertEquals("客厅灯已打开", heard(1).getAnswerMsg());
        closes(overlay);

        // A two-second wait comes before the same row is clicked again, as in the settings test
        // below, so the click turns wake-up back off.
        Thread.sleep(2000);
        // Turning it off shows the hold-to-talk area again, and the wake word then starts no
        // overlay.
        rows.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mic).getVisibility());
        EventManagerFactory.speak("你好小键");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void afterTheWakeWordSilenceOrARecognitionErrorClosesTheOverlay() {
        // Wake-up is saved as on before start, so the main screen listens for the wake word from
        // the start.
        SharedPreferencesUtils.putBoolean(app, "isAwakenUp", true);
        MainActivity main = mainScreen();
        assertEquals(View.GONE, main.findViewById(R.id.rl_mic).getVisibility());
        // First round: after the wake clip nothing is said and the overlay closes by itself.
        closes(wake(main));

        ActivityController<GlobalDialogActivity> overlay = wake(main);
        // An empty result acts as a recognition error: the overlay closes and nothing is saved.
        EventManagerFactory.speak("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(overlay.get().isFinishing());
        assertTrue(saved().isEmpty());
    }

    @Test
    public void voiceSettingsOpenRecordsNeedTheMicrophoneForWakeUpAndSaveTheLanguage() throws Exception {
        mainScreen();
        ShowFragmentActivity settings = page(0);
        ListView rows = settings.findViewById(R.id.lv_voice);
        // Row 2 opens a popup list of languages; item 1 stores 1737 in preferences and in
        // MyGlobal, and the row shows English once the looper runs.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        ListView languages = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        languages.performItemClick(null, 1, 1);
        // The 1537 default would be returned if nothing had been saved.
        assertEquals(1737, SharedPreferencesUtils.getInt2(app, "speechRecognitionType", 1537));
        assertEquals(1737, MyGlobal.speechRecognitionType);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_detail_set)).getText().toString());

        Thread.sleep(2000);
        // With the microphone denied, turning wake-up on is refused: a toast shows and isAwakenUp
        // stays false.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        rows.performItemClick(null, 1, 1);
        assertEquals(settings.getString(R.string.mic_permissions), latestToast());
        assertFalse(SharedPreferencesUtils.getBoolean2(app, "isAwakenUp"));

        Thread.sleep(2000);
        // Row 0 opens the records page, ShowFragmentActivity with type 2.
        rows.performItemClick(null, 0, 0);
        Intent records = shadowOf(settings).getNextStartedActivity();
        assertEquals(2, ((ShowFragmentEntity) records.getSerializableExtra("type")).getType());
    }

    @Test
    public void recordsPageShowsTheUsersLastSevenDaysAndAddsNewExchanges() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sql = "insert into table_record_message(time,uid,msg,answerMsg) values(?,?,?,?)";
        SqlHelper db = SqlHelper.getInstance(app);
        // Two records for uid 1001, eight and six days old, and one current record for another
        // uid.
        for (int days : new int[]{8, 6}) {
            String time = format.format(System.currentTimeMillis() - days * 86400000L);
            db.db.execSQL(sql, new Object[]{time, "1001", days + "天前", "好的"});
        }
        db.db.execSQL(sql, new Object[]{format.format(System.currentTimeMillis()), "1002", "bob", "好的"});
        SharedPreferencesUtils.putBoolean(app, "isAwakenUp", true);
        MainActivity main = mainScreen();
        // Start deletes records older than seven days, so only the six-day-old record of uid 1001
        // remains.
        assertEquals(1, saved().size());
        // the clock that dated the deletion takes each later pattern as given
        assertEquals(4, TimeUtil.getInstance().formatNowWithPattern("yyyy").length());
        assertEquals(23, TimeUtil.getInstance().formatUtcMinusOneSecond().length());

        // The records page lists only uid 1001's records, so the other uid's record is never
        // shown.
        ListView list = page(2).findViewById(R.id.lv_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("6天前", ((RecordMessageEntity) list.getAdapter().getItem(0)).getMsg());
        wake(main);
        EventManagerFactory.speak("打开客厅灯");
        heard(2);
        // The open page adds the new exchange at the end without being opened again.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("打开客厅灯", ((RecordMessageEntity) list.getAdapter().getItem(1)).getMsg());
        // each read of the records closes its cursor
        assertFalse(ShadowCloseGuard.getErrors().stream().anyMatch(e -> Arrays.toString(e.getStackTrace()).contains("getRecordMessage")));
    }

    @Test
    public void whileWakeUpIsOnListeningStopsAtFifteenCharactersOrEnglishWords() {
        SharedPreferencesUtils.putBoolean(app, "isAwakenUp", true);
        MainActivity main = mainScreen();
        wake(main);
        // While wake-up is on, Chinese results are cut to fifteen characters and the rest of the
        // sentence is dropped.
        EventManagerFactory.speak("请帮我把客厅里面所有的灯都打开然后关上窗帘");
        assertEquals("请帮我把客厅里面所有的灯都打开", heard(1).getMsg());
        // Lets the reply clip play out so the next command is listened for.
        clipEnds();
        // With 1737 set, the limit counts words, so the English sentence keeps its first fifteen
        // words.
        MyGlobal.speechRecognitionType = 1737;
        EventManagerFactory.speak("please turn on every light in the living room and then close all of the curtains now");
        assertEquals("please turn on every light in the living room and then close all of the", heard(2).getMsg());
    }

    @Test
    public void englishRecognitionAsksInLanguageOne() {
        // 1737 saved before start is read in, so the unknown command gets the English reply text
        // and the English error clip.
        SharedPreferencesUtils.putInt(app, "speechRecognitionType", 1737);
        MainActivity main = mainScreen();
        touch(main.findViewById(R.id.iv_voice), MotionEvent.ACTION_DOWN);
        overlay(main);
        EventManagerFactory.speak("open the garage");
        assertEquals("Command not found：open the garage", heard(1).getAnswerMsg());
        assertEquals(Arrays.asList("faileTTS_en.mp3"), played);
    }

    @Test
    public void onlyTheFirstErrorPlaysTheShortClipThenTheErrorIsSpokenAndListeningEnds() {
        SharedPreferencesUtils.putBoolean(app, "isAwakenUp", true);
        MainActivity main = mainScreen();
        ActivityController<GlobalDialogActivity> overlay = wake(main);
        // The first unknown command plays the short error clip.
        EventManagerFactory.speak("打开车库门");
        heard(1);
        assertEquals("faileTTS_cn.mp3", played.get(played.size() - 1));
        clipEnds();
        // The second unknown command, after that clip ends, ends listening: the overlay finishes
        // and the reply is spoken as playback 3, so only the wake and error clips are played.
        EventManagerFactory.speak("打开车库门");
        heard(2);
        assertTrue(overlay.get().isFinishing());
        await(() -> spoke("3"));
        assertEquals(2, played.size());
    }

    @Test
    public void errorRepliesAreCachedAsPcmAndPlayedFromTheCache() throws Exception {
        mainScreen();
        // This text has no cache yet, so the engine speaks it and its PCM is written under its MD5
        // name.
        MyPlay.getInstance().startPlayBaiduTTS(UNKNOWN_VOICE, "3");
        await(() -> spoke("3"));
        byte[] pcm = Files.readAllBytes(cache(UNKNOWN_VOICE).toPath());
        assertTrue(pcm.length > 0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures everything written to AudioTrack, so the second play can be compared with the
        // cached file byte for byte.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> out.write(data, 0, data.length));
        MyPlay.getInstance().startPlayBaiduTTS(UNKNOWN_VOICE, "3");
        // Polls until at least the file's length is written; equal arrays then show the cache was
        // played and not spoken again.
        await(() -> out.size() >= pcm.length);
        assertArrayEquals(pcm, out.toByteArray());

        // a second cached reply starts while the first is still in a write: only the second plays on
        MyPlay.getInstance().startPlayBaiduTTS("好的", "3");
        // Caches the second reply first, so both plays below come from PCM files.
        shadowOf(Looper.getMainLooper()).idle();
        byte[] second = Files.readAllBytes(cache("好的").toPath());
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        AtomicInteger first = new AtomicInteger();
        CountDownLatch restarted = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            both.write(data, 0, data.length);
            // The first write records its length and blocks until the latch opens, so the second
            // start happens while that write is held.
            if (first.compareAndSet(0, data.length)) Uninterruptibles.awaitUninterruptibly(restarted);
            Uninterruptibles.sleepUninterruptibly(20, TimeUnit.MILLISECONDS); // a write lasts while it plays
        });
        MyPlay.getInstance().startPlayBaiduTTS(UNKNOWN_VOICE, "3");
        await(() -> first.get() > 0);
        MyPlay.getInstance().startPlayBaiduTTS("好的", "3");
        // 200 ms lets the second start take over before the held write is released.
        Thread.sleep(200);
        restarted.countDown();
        await(() -> both.size() >= first.get() + second.length);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Expected bytes: the single chunk of the first reply that was already in a write, then
        // the whole second reply, and nothing more of the first.
        expected.write(pcm, 0, first.get());
        expected.write(second);
        assertArrayEquals(expected.toByteArray(), both.toByteArray());
    }

    @Test
    public void aReplyTheEngineCannotSpeakPlaysTheErrorClip() {
        mainScreen();
        // An empty text cannot be spoken by the engine, so playback 1 falls back to a clip from
        // cn_error.
        MyPlay.getInstance().startPlayBaiduTTS("", "1");
        await(() -> !played.isEmpty());
        assertTrue(played.get(0).startsWith("cn_error/"));
    }
}
