/*
 * Checks MyGlobal.getPort. A port written in the address wins; otherwise the scheme decides,
 * giving 80 for http and 443 for https.
 */
package com.aldedex.global;

import static org.junit.Assert.assertEquals;

import com.aldedex.JobTestBase;

import org.junit.Test;

public class MyGlobalTest extends JobTestBase {

    @Test
    public void serverPortIsTheUrlsOrItsSchemesDefault() {
        assertEquals(80, MyGlobal.getPort("http://test.vendor.example/"));
        assertEquals(443, MyGlobal.getPort("https://gb.vendor.example/"));
        assertEquals(8443, MyGlobal.getPort("http://cloud.example.org:8443/ctrl/"));
    }
}
