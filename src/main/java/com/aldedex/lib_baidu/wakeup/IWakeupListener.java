/*
 * Callbacks that deliver wake-up hits, errors, stop notices and raw audio chunks.
 */
package com.aldedex.lib_baidu.wakeup;

public interface IWakeupListener {
    void onSuccess(String word, WakeUpResult result);

    void onStop();

    void onError(int errorCode, String errorMessge, WakeUpResult result);

    void onASrAudio(byte[] data, int offset, int length);
}
