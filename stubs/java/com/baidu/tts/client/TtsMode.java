/*
 * Stand-in for the speech synthesis SDK's TtsMode (com.baidu.tts.client), which no registry serves
 * here: the engine mode given to SpeechSynthesizer.initTts. Only online synthesis is used.
 */
package com.baidu.tts.client;

/**
 * Only ONLINE here; the SDK's enum also has MIX.
 */
public enum TtsMode {
    ONLINE
}
