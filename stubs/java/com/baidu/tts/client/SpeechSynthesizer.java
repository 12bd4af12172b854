/*
 * Stand-in for the speech synthesis SDK's SpeechSynthesizer (com.baidu.tts.client), which no
 * registry serves here: a plain online synthesizer on this machine. It does not judge the app id
 * or keys. speak reports, on the main thread and with the utterance id: onSynthesizeStart, one
 * onSynthesizeDataArrived per character (16 kHz mono 16-bit PCM, one tone a character, so the
 * audio length follows the text; progress = characters done), onSynthesizeFinish, onSpeechStart,
 * onSpeechProgressChanged per character and onSpeechFinish. Utterances queue up; stop and release
 * drop what is not reported yet. Empty text reports onError with ERROR_TEXT_EMPTY.
 * PARAM_SPEED sets the length of a character (0..15, 5 normal), PARAM_PITCH its tone,
 * PARAM_VOLUME its loudness (0..15).
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";

    static final int ERROR_TEXT_EMPTY = -1;
    static final int ERROR_NO_CONTEXT = -2;
    private static final int SAMPLE_RATE = 16000;
    private static final int ENGINE_ONLINE = 0;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Bumped by stop and release: callbacks queued before are dropped. */
    private final AtomicInteger session = new AtomicInteger();
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private int utteranceCount;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * The mode is ignored here and only a missing context fails, unlike the SDK's initTts, which
     * sets up the engine for the mode it is given.
     */
    public int initTts(TtsMode mode) {
        return context != null ? 0 : ERROR_NO_CONTEXT;
    }

    public int speak(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId(String.valueOf(utteranceCount++));
        return speak(bag);
    }

    /**
     * Nothing is played here: the speech callbacks are posted straight after the synthesis ones,
     * whereas the SDK's speak plays the synthesized audio before it reports the speech finished.
     */
    public int speak(SpeechSynthesizeBag bag) {
        final String id = bag.getUtteranceId();
        final String text = bag.getText();
        final int s = session.get();
        if (text == null || text.isEmpty()) {
            post(s, () -> listener.onError(id, new SpeechError(ERROR_TEXT_EMPTY, "text is empty")));
            return ERROR_TEXT_EMPTY;
        }
        post(s, () -> listener.onSynthesizeStart(id));
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            final int done = i + 1;
            post(s, () -> listener.onSynthesizeDataArrived(id, tone(c), done, ENGINE_ONLINE));
        }
        post(s, () -> listener.onSynthesizeFinish(id));
        post(s, () -> listener.onSpeechStart(id));
        for (int i = 0; i < text.length(); i++) {
            final int done = i + 1;
            post(s, () -> listener.onSpeechProgressChanged(id, done));
        }
        post(s, () -> listener.onSpeechFinish(id));
        return 0;
    }

    public int stop() {
        session.incrementAndGet();
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        context = null;
    }

    private void post(final int s, final Runnable callback) {
        handler.post(() -> {
            if (s == session.get() && listener != null) {
                callback.run();
            }
        });
    }

    /** PCM of one character: a tone whose frequency follows the character and the pitch. */
    private byte[] tone(char c) {
        int speed = param(PARAM_SPEED);
        int samples = SAMPLE_RATE * 250 / 1000 * 10 / (speed + 5);
        double frequency = 200 + 20 * param(PARAM_PITCH) + (c % 8) * 25;
        double amplitude = Short.MAX_VALUE * param(PARAM_VOLUME) / 15.0;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (amplitude * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    private int param(String key) {
        String value = params.get(key);
        return value != null ? Integer.parseInt(value) : 5;
    }
}
