/*
 * Checks how RecogResult.parseJson classifies a recognizer answer. A result_type of final_result
 * or partial_result sets exactly one of the two flags. An answer carrying an error field sets
 * hasError and keeps error, sub_error and desc. It also counts as neither kind of result.
 */
package com.aldedex.lib_baidu.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldedex.JobTestBase;

import org.junit.Test;

public class RecogResultTest extends JobTestBase {

    @Test
    public void tellsFinalFromPartialFromError() {
        RecogResult result = RecogResult.parseJson("{\"result_type\":\"final_result\",\"results_recognition\":[\"打开客厅灯\",\"打开客厅\"]}");
        assertTrue(result.isFinalResult());
        assertFalse(result.isPartialResult());
        assertFalse(result.hasError());
        // Candidates keep their listed order, so index 0 is the first string in
        // results_recognition.
        assertEquals("打开客厅灯", result.getResultsRecognition()[0]);

        result = RecogResult.parseJson("{\"result_type\":\"partial_result\",\"results_recognition\":[\"打开\"]}");
        assertTrue(result.isPartialResult());
        assertFalse(result.isFinalResult());

        result = RecogResult.parseJson("{\"error\":3,\"sub_error\":3001,\"desc\":\"No speech detected\"}");
        assertTrue(result.hasError());
        assertFalse(result.isFinalResult() || result.isPartialResult());
        assertEquals(3, result.getError());
        assertEquals(3001, result.getSubError());
        assertEquals("No speech detected", result.getDesc());
    }
}
