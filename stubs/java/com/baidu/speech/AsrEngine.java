/*
 * Part of the stand-in for the speech SDK (com.baidu.speech): the "asr" recognizer.
 * asr.start opens the microphone and reports asr.ready. The utterance that then arrives through
 * EventManagerFactory.speak is recognized word by word (text with spaces) or character by character:
 * asr.begin, one asr.partial per step, then asr.end, the final result (asr.partial with
 * result_type final_result) and asr.finish. asr.stop ends the utterance early with what was heard
 * so far; asr.cancel ends the recognition with no further events. Nothing heard ends with asr.finish
 * carrying ERROR_NO_SPEECH.
 *
 * Result JSON: {"result_type":"partial_result"|"final_result","results_recognition":["text"]}
 * Finish JSON: {"error":0,"sub_error":0,"desc":"..."}, error != 0 on failure.
 */
package com.baidu.speech;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AsrEngine extends SpeechEngine {

    static final int ERROR_NO_SPEECH = 3;
    static final int SUB_ERROR_NO_SPEECH = 3001;

    /** Microphone open: from asr.start until the recognition ends. */
    private boolean listening;
    /** The utterance being recognized, in steps; null until the user speaks. */
    private List<String> units;
    private String separator;
    private int heard;

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        switch (name) {
            // Here asr.start ignores its params and data, whereas the SDK reads its recognition
            // settings from the params JSON.
            case "asr.start":
                session++;
                listening = true;
                units = null;
                heard = 0;
                EventManagerFactory.listen(this);
                emit("asr.ready", null);
                break;
            case "asr.stop":
                if (listening) {
                    if (heard == 0) {
                        finishNoSpeech();
                    } else {
                        finish();
                    }
                }
                break;
            case "asr.cancel":
                session++;
                close();
                break;
        }
    }

    @Override
    void hear(String text) {
        if (!listening || units != null) {
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            finishNoSpeech();
            return;
        }
        String trimmed = text.trim();
        if (trimmed.contains(" ")) {
            separator = " ";
            units = Arrays.asList(trimmed.split("\\s+"));
        } else {
            separator = "";
            units = new ArrayList<>();
            for (char c : trimmed.toCharArray()) {
                units.add(String.valueOf(c));
            }
        }
        emit("asr.begin", null);
        recognizeNext(session);
    }

    /** One step of the utterance; a stop or cancel in between ends the chain. */
    private void recognizeNext(final int s) {
        post(() -> {
            if (s != session || !listening) {
                return;
            }
            heard++;
            emit("asr.partial", result("partial_result"));
            if (heard < units.size()) {
                recognizeNext(s);
            } else {
                finish();
            }
        });
    }

    private void finish() {
        close();
        emit("asr.end", null);
        emit("asr.partial", result("final_result"));
        emit("asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"recognition finished\"}");
    }

    private void finishNoSpeech() {
        close();
        emit("asr.finish", "{\"error\":" + ERROR_NO_SPEECH + ",\"sub_error\":" + SUB_ERROR_NO_SPEECH
                + ",\"desc\":\"No speech detected\"}");
    }

    private void close() {
        listening = false;
        EventManagerFactory.unlisten(this);
    }

    private String result(String type) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < heard; i++) {
            if (i > 0) {
                text.append(separator);
            }
            text.append(units.get(i));
        }
        return "{\"result_type\":\"" + type + "\",\"results_recognition\":[" + JSONObject.quote(text.toString()) + "]}";
    }
}
