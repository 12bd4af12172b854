/*
 * Stand-in for the push SDK's NotificationAction (com.tencent.android.tpush), which no registry
 * serves here: what the user did to a notification, as XGPushClickedResult.getActionType reports it.
 */
package com.tencent.android.tpush;

public enum NotificationAction {
    clicked(0),
    delete(1);

    private final int type;

    NotificationAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
