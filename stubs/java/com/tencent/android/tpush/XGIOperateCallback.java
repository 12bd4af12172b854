/*
 * Stand-in for the push SDK's XGIOperateCallback (com.tencent.android.tpush), which no registry
 * serves here: the outcome of registerPush / unregisterPush, on the main thread.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
