/*
 * Produces MD5 hex digests of UTF-8 text: lowercase from getMd5Lower32, and uppercase from
 * encrypt2ToMD5, which reuses it.
 */
package com.aldedex.global;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 32位小写MD5（UTF-8）
     */
    public static String getMd5Lower32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps negative bytes from printing as ffffff.., and %02x keeps the
                // leading zero, so 0x0a gives "0a" and the result is always 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 32位大写MD5（UTF-8），用作语音文件名
     */
    public static String encrypt2ToMD5(String text) {
        return getMd5Lower32(text).toUpperCase();
    }
}
