/*
 * A reply where success is a real boolean and the text sits in message, unlike MyNewObject's
 * string success and msg.
 */
package com.aldedex.entity;

/**
 * sendSMS / sendEMail 的应答：{"success":true,"message":"..."}
 */
public class MyObject {
    private boolean success;
    // 信息描述
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
