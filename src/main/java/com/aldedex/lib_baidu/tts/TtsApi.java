/*
 * Process-wide facade that owns one speech engine on a dedicated HandlerThread. init starts the
 * thread and posts INIT, which builds a Baidu engine through initTTS. destroy posts RELEASE and
 * then quits the thread's looper. startTTS and stopTTS run on the caller's thread and forward to
 * whichever engine exists. Synchronizing on the instance keeps these calls from overlapping with
 * initTTS and release. initTTS passes the listener that is current when INIT runs to the new
 * engine.
 */
package com.aldedex.lib_baidu.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.aldedex.lib_baidu.QLog;

public class TtsApi {

    private static final int INIT = 1;

    private static final int RELEASE = 11;

    private Context context;

    private TextToSpeechAPI textToSpeechAPI;

    public static TtsApi getInstance() {
        return ttsApi;
    }

    /**
     * Created when the class loads; getInstance returns this object.
     */
    public static TtsApi ttsApi = new TtsApi();

    private Handler tHandler;

    private HandlerThread handlerThread;

    private OnTtsApiListener onTtsApiListener;

    private BaiDuTtsApi baiDuTtsApi;

    /**
     * Releases any current engine first, so afterwards at most one of textToSpeechAPI and
     * baiDuTtsApi is non-null.
     */
    private synchronized void initTTS(boolean isUseSysTTS) {
        release();
        if (isUseSysTTS) {
            QLog.i("系统自带TTS");
            textToSpeechAPI = new TextToSpeechAPI(onTtsApiListener);
            textToSpeechAPI.initTTS(context);
        } else {
            QLog.i("百度TTS");
            baiDuTtsApi = new BaiDuTtsApi(onTtsApiListener);
            baiDuTtsApi.initTTs(context);
        }
    }

    private synchronized void release() {
        if (textToSpeechAPI != null) {
            textToSpeechAPI.destroyTTS();
            textToSpeechAPI = null;
        }
        if (baiDuTtsApi != null) {
            baiDuTtsApi.onDestroy();
            baiDuTtsApi = null;
        }
    }


    /**
     * what is the message code, INIT or RELEASE.
     */
    private void runInHandlerThread(int what) {
        runInHandlerThread(what, null);
    }


    private void runInHandlerThread(int what, Object object) {
        // Requires init to have run, because tHandler is created there.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = object;
        tHandler.sendMessage(msg);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void destroy() {
        // RELEASE is queued before quitSafely, and quitSafely still delivers messages already
        // queued, so the engine is released before the thread ends.
        runInHandlerThread(RELEASE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        }
    }

    public void init(Context context) {
        this.context = context;
        handlerThread = new HandlerThread("TtsApi-thread");
        handlerThread.start();
        tHandler = new Handler(handlerThread.getLooper()) {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT:
                        // INIT always passes false, so the Baidu engine is the one created here.
                        initTTS(false);
                        break;
                    case RELEASE:
                        release();
                        // 低版本没有quitSafely，在此线程内退出
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Here quit is called on the handler thread itself after release, so
                            // the loop ends once this message returns.
                            this.getLooper().quit();
                        }
                        break;
                }
            }
        };
        runInHandlerThread(INIT);
    }

    public boolean isTTSOpen() {
        // Reports only whether a Baidu engine exists, so it is false while the system engine is in
        // use or before INIT has run.
        return baiDuTtsApi != null;
    }

    public void setOnTtsApiListener(OnTtsApiListener onTtsApiListener) {
        this.onTtsApiListener = onTtsApiListener;
    }


    public synchronized void startTTS(String speaching, String id) {
        // Both checks run, but initTTS leaves at most one engine set, so only one of them speaks.
        if (textToSpeechAPI != null) {
            textToSpeechAPI.startTTS(speaching, id);
        }
        if (baiDuTtsApi != null) {
            baiDuTtsApi.speak(speaching, id);
        }
    }

    public synchronized void stopTTS() {
        if (textToSpeechAPI != null) {
            textToSpeechAPI.stopTTS();
        }
        if (baiDuTtsApi != null) {
            baiDuTtsApi.stop();
        }
    }
}
