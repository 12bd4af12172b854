/*
 * Stand-in for the push SDK's XGPushBaseReceiver (com.tencent.android.tpush), which no registry
 * serves here. The push stand-in (XGPushManager) reaches the app's receiver with a broadcast of
 * ACTION sent to the app's package; onReceive turns it into the callback for its EXTRA_TYPE.
 * The app's subclass must be declared in the manifest with an intent-filter for ACTION.
 * Tag, account and attribute results are never sent (the app makes no such calls).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Calls one callback for each broadcast, chosen by its type extra: register (with the token),
 * unregister, showed, clicked or text. A cleared notification also arrives as clicked and is told
 * apart by its action type, which counts as clicked when absent. A missing or unknown type calls
 * nothing, and a missing error code reads as 0.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tencent.android.tpush.action.PUSH_EVENT";

    static final String EXTRA_TYPE = "type";
    static final String EXTRA_ERROR_CODE = "errorCode";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "customContent";
    static final String EXTRA_ACTION_TYPE = "actionType";
    static final String EXTRA_PUSH_CHANNEL = "pushChannel";

    static final String TYPE_REGISTER = "register";
    static final String TYPE_UNREGISTER = "unregister";
    static final String TYPE_SHOWED = "showed";
    static final String TYPE_CLICKED = "clicked";
    static final String TYPE_TEXT = "text";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (type == null) {
            return;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        switch (type) {
            case TYPE_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case TYPE_SHOWED:
                onNotificationShowedResult(context, new XGPushShowedResult(title, content, customContent,
                        intent.getIntExtra(EXTRA_PUSH_CHANNEL, 0)));
                break;
            case TYPE_CLICKED:
                onNotificationClickedResult(context, new XGPushClickedResult(title, content, customContent,
                        intent.getIntExtra(EXTRA_ACTION_TYPE, NotificationAction.clicked.getType())));
                break;
            case TYPE_TEXT:
                onTextMessage(context, new XGPushTextMessage(title, content, customContent));
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
