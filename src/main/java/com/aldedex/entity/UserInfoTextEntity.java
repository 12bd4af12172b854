/*
 * A reply carrying only status and message. It has StatusEntity's first two fields but no data, so
 * it stands alone rather than extending it.
 */
package com.aldedex.entity;

/**
 * ParamsEncryptionData / InterfaceReinforcementVerification 的应答：状态和信息描述。
 */
public class UserInfoTextEntity {
    // 状态
    private int status;
    // 信息描述
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
