/*
 * Static state shared across the app (server, logged-in user, jump target, voice records and
 * update flags), plus helpers for the version name, the port of a URL and debug logging.
 */
package com.aldedex.global;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.aldedex.entity.RecordMessageEntity;
import com.aldedex.login.ClassReceiveUserinfoLogin;

import java.net.URI;
import java.util.List;

/**
 * 全局变量
 */
public class MyGlobal {

    private static final String TAG = "MyGlobal";

    //服务器地址
    public static String serverurl;
    //登录的用户信息
    public static ClassReceiveUserinfoLogin loginInfo;
    //打开云页面后跳转的地址（快捷方式、通知）
    public static String jumpURL = "";
    //语音问答记录
    public static List<RecordMessageEntity> list;
    //语音识别类型：1537 普通话，1737 英语
    public static int speechRecognitionType = 1537;
    //有apk可更新
    public static boolean updateApk = false;
    //使用测试环境的升级流程
    public static boolean isDebugUpdate = false;
    //正在下载的新版本
    public static String downVersion;
    //GlobalDialogActivity 正在显示
    public static boolean isGlobalDialogActivity = false;

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            print("获取版本号出错：" + e.getMessage());
            // Returns an empty string, not null, when the package lookup fails.
            return "";
        }
    }

    /**
     * 地址中的端口，没有写端口时为协议的默认端口（http 80，https 443）
     */
    public static int getPort(String url) {
        // URI.create throws IllegalArgumentException on a malformed address.
        URI uri = URI.create(url);
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        // Any scheme but https, including none, falls back to 80. A URL with :8090 gives 8090; an
        // https one without a port gives 443.
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    public static void print(String text) {
        Log.d(TAG, text);
    }
}
