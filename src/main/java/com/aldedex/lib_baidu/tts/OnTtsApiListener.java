/*
 * Callback set shared by both speech engines. The system engine reports only onStart, onDone and
 * onError, while the Baidu engine also reports synthesis start, data and finish.
 */
package com.aldedex.lib_baidu.tts;

public interface OnTtsApiListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onStart(String utteranceId);

    void onDone(String utteranceId);

    void onError(int errorCode,
                 String description);
}
