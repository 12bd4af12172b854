/*
 * Stand-in for the push SDK's XGPushClickedResult (com.tencent.android.tpush), which no registry
 * serves here: a notification the user opened or cleared (getActionType, see NotificationAction).
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title;
    private final String content;
    private final String customContent;
    private final int actionType;

    XGPushClickedResult(String title, String content, String customContent, int actionType) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [title=" + title + ", content=" + content + ", customContent=" + customContent
                + ", actionType=" + actionType + "]";
    }
}
