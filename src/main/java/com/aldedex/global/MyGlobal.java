package com.aldedex.global;

import android.content.Context;

import com.aldedex.entity.RecordMessageEntity;
import com.aldedex.login.ClassReceiveUserinfoLogin;
import com.rendara.util.QLog;
import com.rendara.util.SystemInfo;

import java.net.URL;
import java.util.List;

/**
 * 全局变量
 */
public class MyGlobal {
    // 服务器地址
    public static String serverurl = "";
    // 登录信息
    public static ClassReceiveUserinfoLogin loginInfo;
    // 通知或快捷方式要打开的地址
    public static String jumpURL = "";
    // 语音问答记录
    public static List<RecordMessageEntity> list;
    // 语音识别类型（1537 普通话，1737 英语）
    public static int speechRecognitionType = 1537;
    // 是否有新版本
    public static boolean updateApk = false;
    // 正在下载的版本
    public static String downVersion = "";
    // 测试下载路径
    public static boolean isDebugUpdate = false;
    // 语音弹窗是否显示
    public static boolean isGlobalDialogActivity = false;

    public static String getAppVersionName(Context context) {
        return SystemInfo.getVersionName(context);
    }

    /**
     * 地址中的端口，没有端口时为协议的默认端口
     */
    public static String getPort(String url) {
        try {
            URL u = new URL(url);
            int port = u.getPort();
            return String.valueOf(port == -1 ? u.getDefaultPort() : port);
        } catch (Exception e) {
            QLog.warn("地址无法解析：" + url);
            return "";
        }
    }

    public static void print(String msg) {
        QLog.info(msg);
    }
}
