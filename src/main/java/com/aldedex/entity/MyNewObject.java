/*
 * A two-field reply with success as a string, plus msg; AccountCancellationEntity extends it to
 * reuse the same shape.
 */
package com.aldedex.entity;

/**
 * 发送验证码的结果："true" 时 msg 为会话 cookie，否则 msg 为出错信息。
 */
public class MyNewObject {
    private String success;
    private String msg;

    public String getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
