package com.aldedex.entity;

/**
 * 注销账号的应答：{"success":"true","msg":"..."}
 */
public class AccountCancellationEntity {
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
