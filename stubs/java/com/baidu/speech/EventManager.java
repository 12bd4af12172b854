/*
 * Stand-in for the speech SDK's EventManager (com.baidu.speech), which no registry serves here.
 * An engine ("asr" recognizer or "wp" wake-word listener): commands go in through send, events come
 * out to the registered listeners on the main thread.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
