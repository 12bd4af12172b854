/*
 * Checks both MD5 helpers. The same hex digest comes out lowercase from getMd5Lower32 and
 * uppercase from encrypt2ToMD5, the latter tested on empty input.
 */
package com.aldedex.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GlobalRulesTest {

    @Test
    public void md5IsTheHexDigestInLowerCaseForSignInAndUpperCaseForClipNames() {
        // RFC 1321 test vectors
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getMd5Lower32("abc"));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", Md5Util.encrypt2ToMD5(""));
    }
}
