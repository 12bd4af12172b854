/*
 * Constructing the object shows a confirm and cancel tips dialog at once, so the caller needs
 * nothing further. Cancel only closes the dialog. Confirm closes it and launches a settings
 * intent, chosen by Android version, with the stored context.
 */
package com.aldedex.mode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.aldedex.cloud.R;
import com.rendara.util.QLog;

import app.dialog.TipsDialog;

/**
 * Asks the user to allow the app's notifications; confirming opens the system page where they are
 * switched on. Created where notifications are found off.
 */
public class NotificationPermissionUtils {
    /**
     * Kept for openSettings, which runs from the dialog callback after the constructor has
     * returned.
     */
    private final Context context;

    public NotificationPermissionUtils(Context context) {
        this.context = context;
        new TipsDialog(context)
                .setTitle(context.getString(R.string.prompt))
                .setTip(context.getString(R.string.notification_permission_tips))
                .setButtons(context.getString(R.string.confirm), context.getString(R.string.cancel))
                .show(new TipsDialog.ActionListener() {
                    @Override
                    public void onCancel(TipsDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(TipsDialog dialog) {
                        dialog.dismiss();
                        // Dismissed first so the dialog is gone when the user comes back from
                        // settings.
                        openSettings();
                    }
                });
    }

    /**
     * Android 8 and later have a notification page per app; older systems open the app's details.
     */
    private void openSettings() {
        QLog.info("打开通知栏权限设置");
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so starting it from a non-Activity context can
        // throw; an Activity context avoids that.
        context.startActivity(intent);
    }
}
