/*
 * Stand-in for the speech synthesis SDK's SpeechSynthesizeBag (com.baidu.tts.client), which no
 * registry serves here: one text to speak and the utterance id its callbacks carry.
 */
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
    private String text;
    private String utteranceId;

    public void setText(String text) {
        this.text = text;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }

    String getText() {
        return text;
    }

    String getUtteranceId() {
        return utteranceId;
    }
}
