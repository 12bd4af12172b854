/*
 * Part of the stand-in for the speech SDK (com.baidu.speech): what the recognizer and the wake-word
 * listener share. Events reach the listeners on the main thread, as the engine delivers them.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class SpeechEngine implements EventManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    /** Bumped when the engine starts again or is cancelled: events still queued from before are dropped. */
    int session;

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** What the microphone picked up (see EventManagerFactory.speak); runs on the main thread. */
    abstract void hear(String text);

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    void emit(final String name, final String params) {
        final int s = session;
        handler.post(() -> {
            if (s != session) {
                return;
            }
            for (EventListener listener : listeners) {
                listener.onEvent(name, params, null, 0, 0);
            }
        });
    }
}
