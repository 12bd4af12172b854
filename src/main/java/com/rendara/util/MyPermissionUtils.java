/*
 * Requests the ACCESS_WIFI_STATE runtime permission through Dexter and reports the outcome to an
 * optional PermissionCallback. When the denial is permanent, the request flow also shows a
 * TipsDialog. Confirming that dialog opens the system details page for this app so the user can
 * grant the permission by hand. The helper is reached through a lazily created shared instance and
 * keeps no per-request state. Everything it needs is carried by the Activity and callback captured
 * in the listeners.
 */
package com.rendara.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import app.dialog.TipsDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.aldedex.cloud.R;

public class MyPermissionUtils {

    private static MyPermissionUtils instance;

    /**
     * The instance is created on first use and the same one is returned afterwards.
     */
    public static MyPermissionUtils getInstance() {
        if (instance == null) {
            instance = new MyPermissionUtils();
        }
        return instance;
    }


    /**
     * 请求WiFi状态权限
     */
    public void requestWifiStatePermission(Activity activity, final PermissionCallback callback) {
        com.aldedex.lib_baidu.QLog.i("开始权限请求ACCESS_FINE_LOCATION");
        // Nothing is requested until check() runs. Dexter then calls exactly one of the granted or
        // denied listeners.
        Dexter.withContext(activity)
                .withPermission(Manifest.permission.ACCESS_WIFI_STATE)
                .withListener(new PermissionListener() {

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse PermissionDeniedResponse) {
                        com.aldedex.lib_baidu.QLog.i("动态请求内存读写权限 失败");
                        // callback may be null, in which case the result is only logged. onDenied
                        // fires on every denial, including permanent ones, before the settings
                        // dialog appears.
                        if (callback != null) {
                            callback.onDenied();
                        }
                        //检查是否永久拒绝
                        if (PermissionDeniedResponse.isPermanentlyDenied()) {
                            com.aldedex.lib_baidu.QLog.i("动态请求内存读写权限 永久拒绝， 需要跳转到设置界面进行设置");
                            showSettingsDialog(activity);
                        }
                    }

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse PermissionGrantedResponse) {
                        com.aldedex.lib_baidu.QLog.i("动态请求内存读写权限 成功");
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                   PermissionToken token) {
                        // Continuing the request shows the system prompt directly, with no
                        // explanation screen of its own in between.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }


    //跳转到设置界面进行权限设置
    private void showSettingsDialog(final Activity activity) {
        Resources resources = activity.getResources();
        // Title, tip and button texts come from string resources, so the dialog follows the app's
        // locale. Cancel only closes the dialog, and confirm closes it and then leaves for
        // settings.
        new TipsDialog(activity).setTitle(resources.getString(R.string.add_device_wifi_permission_title))
                .setTip(resources.getString(R.string.add_device_wifi_permission_tips))
                .setButtons(resources.getString(R.string.add_device_wifi_permission_settings),
                        resources.getString(R.string.cancel)).show(new TipsDialog.ActionListener() {
            @Override
            public void onCancel(TipsDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(TipsDialog dialog) {
                dialog.dismiss();
                openAppSettings(activity);
            }
        });
    }

    private void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name makes the settings screen open on this app.
        // The result returns to the Activity's onActivityResult with request code 101.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 101);
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

}
