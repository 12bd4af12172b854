/*
 * Stand-in for the speech SDK's EventManagerFactory (com.baidu.speech), which no registry serves
 * here. create(context, "asr") gives the recognizer, create(context, "wp") the wake-word listener.
 * There is no microphone: speak(text) takes its place and is what the user says.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {

    /** Engines whose microphone is open: a started recognizer or wake-word listener. */
    private static final List<SpeechEngine> LISTENING = new CopyOnWriteArrayList<>();

    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new AsrEngine();
        }
        if ("wp".equals(name)) {
            return new WakeupEngine(context);
        }
        throw new IllegalArgumentException("unknown engine: " + name);
    }

    /**
     * The microphone: the user says text. Every engine listening at that moment hears it on the
     * main thread, and its events follow there. A recognizer turns the utterance into asr.begin,
     * partial results, asr.end, the final result and asr.finish; an utterance with nothing heard
     * (null or blank) ends its recognition with an error. A wake-word listener reports wp.data
     * when the utterance contains one of its wake words. Nothing listens before asr.start / wp.start.
     */
    public static void speak(final String text) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SpeechEngine engine : LISTENING) {
                engine.hear(text);
            }
        });
    }

    static void listen(SpeechEngine engine) {
        if (!LISTENING.contains(engine)) {
            LISTENING.add(engine);
        }
    }

    static void unlisten(SpeechEngine engine) {
        LISTENING.remove(engine);
    }
}
