/*
 * Parses one recognizer event's JSON into a result. The is* methods tell final, partial and
 * semantic results apart, hasError tells failure, and parseJson never returns null.
 */
package com.aldedex.lib_baidu.recognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON params of the recognizer's "asr.partial" and "asr.finish" events.
 * "result_type" tells a final result ("final_result") from a partial one ("partial_result") and
 * from a semantic one ("nlu_result"); "results_recognition" holds the candidates, best first;
 * "error" is 0 unless the recognition failed, with "sub_error" and "desc" telling why.
 */
public class RecogResult {
    private static final int ERROR_NONE = 0;

    private String resultType;
    private String[] resultsRecognition;
    private int error = ERROR_NONE;
    private int subError = ERROR_NONE;
    private String desc;

    /**
     * On bad JSON, fields not yet read keep their defaults: no type, no error.
     */
    public static RecogResult parseJson(String jsonStr) {
        RecogResult result = new RecogResult();
        try {
            JSONObject json = new JSONObject(jsonStr);
            // optString with a null fallback leaves resultType null when the key is missing, and
            // then all three is* methods return false.
            result.resultType = json.optString("result_type", null);
            // A missing error or sub_error counts as 0, so hasError is false unless the event
            // names an error.
            result.error = json.optInt("error", ERROR_NONE);
            result.subError = json.optInt("sub_error", ERROR_NONE);
            result.desc = json.optString("desc", null);
            // When results_recognition is absent, getResultsRecognition returns null, so check it
            // before reading element 0.
            JSONArray arr = json.optJSONArray("results_recognition");
            if (arr != null) {
                String[] results = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    // If an element fails to read, the array is never assigned and the result
                    // keeps no candidates at all.
                    results[i] = arr.getString(i);
                }
                result.resultsRecognition = results;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean hasError() {
        return error != ERROR_NONE;
    }

    /**
     * A null resultType simply fails the equals, so no null check is needed.
     */
    public boolean isFinalResult() {
        return "final_result".equals(resultType);
    }

    public boolean isPartialResult() {
        return "partial_result".equals(resultType);
    }

    public boolean isNluResult() {
        return "nlu_result".equals(resultType);
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }

    public int getError() {
        return error;
    }

    public int getSubError() {
        return subError;
    }

    public String getDesc() {
        return desc;
    }
}
