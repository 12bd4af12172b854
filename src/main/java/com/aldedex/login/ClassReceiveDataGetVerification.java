/*
 * Holds the reply to a verification request: an integer result, an error message, an ext string, a
 * sid and a fee.
 */
package com.aldedex.login;

public class ClassReceiveDataGetVerification {
    private int result = 0;
    private String errmsg = "";
    private String ext = "";
    private String sid = "";
    private int fee = 0;


    /**
     * This is the only constructor and it is package-private, so instances come from code in this
     * package; each argument replaces its default as given.
     */
    ClassReceiveDataGetVerification(int result, String errmsg, String ext, String sid, int fee) {
        this.result = result;
        this.errmsg = errmsg;
        this.ext = ext;
        this.sid = sid;
        this.fee = fee;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getExt() {
        return ext;
    }

    public int getFee() {
        return fee;
    }

    public int getResult() {
        return result;
    }

    public String getSid() {
        return sid;
    }


    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
