/*
 * Plain data holder for one int status, read and written through a getter and setter.
 */
package com.rendara.fragment.distributionNetwork;

/**
 * 云端查询网关是否在线的应答：status 0 在线，其他为不在线。
 */
public class GatewayOnlineJudge {
    // 状态
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
