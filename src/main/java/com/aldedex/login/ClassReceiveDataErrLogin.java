/*
 * Holds a failed login reply's result text and error id. The constructor is package-private, so
 * only code in this package can build one.
 */
package com.aldedex.login;

public class ClassReceiveDataErrLogin {
    private String result = "";
    private String errorId = "";

    ClassReceiveDataErrLogin(String result, String errorId) {
        this.result = result;
        this.errorId = errorId;
    }

    public String getErrorId() {
        return errorId;
    }

    public String getResult() {
        return result;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
