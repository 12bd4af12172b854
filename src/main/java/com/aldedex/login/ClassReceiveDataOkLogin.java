/*
 * Holds a successful login reply: a result string and the user info as an untyped Object, which
 * callers must cast before use.
 */
package com.aldedex.login;

public class ClassReceiveDataOkLogin {
    private String result = "";
    private Object userinfo = null;

    ClassReceiveDataOkLogin(String result, Object userinfo) {
        this.result = result;
        this.userinfo = userinfo;
    }

    public String getResult() {
        return result;
    }

    public Object getUserinfo() {
        return userinfo;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setUserinfo(Object userinfo) {
        this.userinfo = userinfo;
    }
}
