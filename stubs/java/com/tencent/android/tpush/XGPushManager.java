/*
 * Stand-in for the push SDK's XGPushManager (com.tencent.android.tpush), which no registry serves
 * here: a plain push service on this machine.
 * registerPush gives the device a token (kept until unregisterPush; XGPushConfig.getToken returns
 * it), then reports the result to the callback and to the app's XGPushBaseReceiver. unregisterPush
 * removes the token and reports likewise (ERROR_NOT_REGISTERED when there was none).
 * deliver(...) is the service's side: it hands the app a notification shown, clicked or cleared,
 * or a text message, as the service would. Everything reaches the app on the main thread.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.service.cache.CacheManager;

import java.util.UUID;

public class XGPushManager {
    public static final String KIND_SHOWED = "showed";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_DELETED = "deleted";
    public static final String KIND_TEXT = "text";

    static final int ERROR_NOT_REGISTERED = 10001;
    /** The push service's own channel, as XGPushShowedResult.getPushChannel reports it. */
    static final int CHANNEL_SERVICE = 0;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(final Context context, final XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.setToken(context, token);
        }
        final String newToken = token;
        handler.post(() -> {
            if (callback != null) {
                callback.onSuccess(newToken, 0);
            }
            send(context, new Intent().putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                    .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                    .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, newToken));
        });
    }

    public static void unregisterPush(final Context context, final XGIOperateCallback callback) {
        final String token = XGPushConfig.getToken(context);
        XGPushConfig.setToken(context, null);
        final int errorCode = token != null ? 0 : ERROR_NOT_REGISTERED;
        handler.post(() -> {
            if (callback != null) {
                if (errorCode == 0) {
                    callback.onSuccess(token, 0);
                } else {
                    callback.onFail(null, errorCode, "not registered");
                }
            }
            send(context, new Intent().putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_UNREGISTER)
                    .putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode));
        });
    }

    /** The activity came to the front (the service notes the app's context). */
    public static void onActivityStarted(Activity activity) {
        CacheManager.setContext(activity);
    }

    /** The activity left the front. */
    public static void onActivityStoped(Activity activity) {
        CacheManager.setContext(activity);
    }

    /**
     * The push service delivers one message to this app, as it would from the server. Only a
     * registered app (a token from registerPush) gets it; returns whether it was delivered.
     * kind: KIND_SHOWED (a notification was shown: onNotificationShowedResult), KIND_CLICKED
     * (the user opened a notification: the service opens openUri with ACTION_VIEW, or the app's
     * launch activity when openUri is null, then onNotificationClickedResult with
     * NotificationAction.clicked), KIND_DELETED (the user cleared it: onNotificationClickedResult
     * with NotificationAction.delete) or KIND_TEXT (a pass-through message: onTextMessage).
     * customContent is the message's custom key-value JSON, or null.
     */
    public static boolean deliver(final Context context, String kind, String title, String content,
                                  String customContent, String openUri) {
        if (XGPushConfig.getToken(context) == null) {
            return false;
        }
        final Intent intent = new Intent().putExtra(XGPushBaseReceiver.EXTRA_TITLE, title)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        switch (kind) {
            case KIND_SHOWED:
                intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_SHOWED)
                        .putExtra(XGPushBaseReceiver.EXTRA_PUSH_CHANNEL, CHANNEL_SERVICE);
                break;
            case KIND_CLICKED:
                Intent open = openUri != null
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse(openUri)).setPackage(context.getPackageName())
                        : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(open);
                intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICKED)
                        .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, NotificationAction.clicked.getType());
                break;
            case KIND_DELETED:
                intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICKED)
                        .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, NotificationAction.delete.getType());
                break;
            case KIND_TEXT:
                intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_TEXT);
                break;
            default:
                throw new IllegalArgumentException("unknown kind: " + kind);
        }
        handler.post(() -> send(context, intent));
        return true;
    }

    /** To the app's receiver: a broadcast of XGPushBaseReceiver.ACTION, kept inside the app. */
    private static void send(Context context, Intent intent) {
        intent.setAction(XGPushBaseReceiver.ACTION).setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
