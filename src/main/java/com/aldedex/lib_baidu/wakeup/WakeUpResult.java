/*
 * Parses one wake-word event's JSON into an error code and the word that was heard; parseJson
 * always returns an object, even for bad JSON.
 */
package com.aldedex.lib_baidu.wakeup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON params of the wake-word engine's "wp.data" and "wp.error" events: "errorCode" is 0 on
 * a wake-up, and "word" is the wake word that was heard.
 */
public class WakeUpResult {
    private static final int ERROR_NONE = 0;

    private int errorCode = ERROR_NONE;
    private String word;

    /**
     * name is the event ("wp.data" or "wp.error"). On bad JSON, fields not yet read keep their
     * defaults.
     */
    public static WakeUpResult parseJson(String name, String jsonStr) {
        WakeUpResult result = new WakeUpResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A missing errorCode counts as 0, so hasError is false unless the event names an
            // error.
            result.errorCode = json.optInt("errorCode", ERROR_NONE);
            // word is null when the key is absent.
            result.word = json.optString("word", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasError() {
        return errorCode != ERROR_NONE;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getWord() {
        return word;
    }
}
