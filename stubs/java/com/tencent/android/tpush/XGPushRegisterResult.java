/*
 * Stand-in for the push SDK's XGPushRegisterResult (com.tencent.android.tpush), which no registry
 * serves here: the token a registration gave this device.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + "]";
    }
}
