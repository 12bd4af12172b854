/*
 * Pairs a JSON text with a cookie string; the only constructor sets both, so the empty defaults
 * never survive construction.
 */
package com.aldedex.login;

public class ClassJsonCookie {
    private String json = "";
    private String cookie = "";

    public ClassJsonCookie(String json, String cookie) {
        this.json = json;
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }

    public String getJson() {
        return json;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
