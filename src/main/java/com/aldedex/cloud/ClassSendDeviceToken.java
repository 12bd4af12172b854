/*
 * Carries a user id, an operation type and a device token as plain strings, with a getter and a
 * setter for each.
 */
package com.aldedex.cloud;

public class ClassSendDeviceToken {
    private String uid = "";
    private String operationtype = "";              //用户操作类型
    private String device_token = "";               //设备标识

    public ClassSendDeviceToken(String uid, String operationtype, String device_token) {
        this.uid = uid;
        this.operationtype = operationtype;
        // A null device token is stored as an empty string, so getDevice_token never returns null
        // right after construction. setDevice_token stores whatever it is given.
        this.device_token = (device_token == null) ? "" : device_token;
    }

    public String getDevice_token() {
        return device_token;
    }

    public String getOperationtype() {
        return operationtype;
    }

    public String getUid() {
        return uid;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public void setOperationtype(String operationtype) {
        this.operationtype = operationtype;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
