/*
 * Stand-in for the speech synthesis SDK's SpeechSynthesizerListener (com.baidu.tts.client), which
 * no registry serves here: synthesis and playback progress of one utterance, by its id.
 */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
