/*
 * Wraps android.util.Base64: encode writes a single line, and decode throws
 * IllegalArgumentException on malformed text.
 */
package com.rendara.util.wifi;

import android.util.Base64;

/**
 * Base64 text of byte arrays, on one line without breaks.
 */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
