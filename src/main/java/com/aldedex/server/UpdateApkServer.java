/*
 * Downloads a new APK from a URL passed in the start intent into a fixed file in app storage,
 * reports progress and status through the inherited handler and listener, and on success opens the
 * system installer. onCreate sets downloadFilePath and deletes any leftover file before the base
 * class posts the foreground notification. onStartCommand reads the intent extras and calls
 * updataDownload, which skips empty URLs and runs while no download is active or finished. The
 * download callbacks post 1001 for progress, 1002 for success and 2002 for failure, and onWhat
 * installs or deletes the file. Installation goes ahead only when the archive's package name and
 * signatures match the installed app.
 */
package com.aldedex.server;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aldedex.cloud.R;
import com.rendara.util.QLog;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;
import com.rendara.util.sd_file.SDFile;

import java.io.File;
import java.util.Arrays;

public class UpdateApkServer extends BaseService {




    /**
     * 删除下载好的apk文件
     */
    private void deleteFile(File file) {
        // Directories are left alone, and a missing file is only logged.
        if (file.exists()) {                    // 判断文件是否存在
            if (file.isFile()) {            // 判断是否是文件
                file.delete();              // 删除文件
                QLog.debug("删除成功 __ " + file.getAbsolutePath());
            }
        } else {
            QLog.debug("文件不存在" + file.getAbsolutePath());
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedAsInstalled(String path) {
        try {
            PackageManager pm = getPackageManager();
            // GET_SIGNATURES fills archive.signatures; a null result means the file could not be
            // read as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            // A different package name, or no signatures, rejects the file before the installed
            // app is queried.
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element, so the same signers in the same order are
            // needed.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            QLog.debug("安装包校验出错：" + e.getMessage());
            return false;
        }
    }

    private void smartInstall(String path) {
        QLog.info("当前安装包路径：" + path);
        if (!isSignedAsInstalled(path)) {
            QLog.debug("安装包签名不一致：" + path);
            // A rejected file is deleted and no installer is opened.
            deleteFile(new File(path));
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果 SDK 版本为 7.0 及以上
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.aldedex.cloud" + ".FileProvider", new File(path));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Without the read grant the installer could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                getApplicationContext().startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
            }
        } catch (Exception e) {
            QLog.debug("智能安装出错：" + e.getMessage());
        }
    }


    // 请求更新后  更新
    private void updataDownload(String updatePath) {
        // A null or empty URL returns without touching downloadStats.
        if (updatePath == null || updatePath.isEmpty()) {
            return;
        }
        // Only status -1 (never started) or 2 (failed) lets a download start, so repeated start
        // commands do not run two downloads.
        if (downloadStats == 1 || downloadStats == 0) {  //当前版本已经下载或者 已经在下载了
            return;
        }
        // Set before the request, so a start command that arrives during the download is turned
        // away by the check above.
        downloadStats = 0;//设置当前下载状态
        if (listener != null) {
            listener.onError(downloadStats,"");
        }

        QLog.warn("updatePath::" + updatePath);

        RetrofitRequest.getInstance().downloadFile(updatePath, downloadFilePath, new IabsRequestBack<Object>() {

            @Override
            public void onDownDataFail(String msg) {
                super.onDownDataFail(msg);
                QLog.debug("下载失败：" + msg);
                downloadStats = 2;//设置当前下载状态
                if (listener != null) {
                    listener.onError(downloadStats,msg);
                }
                myHandler.sendEmpty(2002);
            }

            @Override
            public void onDownDataSuccess() {
                super.onDownDataSuccess();

                downloadStats = 1;//设置当前下载状态
                if (listener != null) {
                    listener.onError(downloadStats,"");
                }
                QLog.warn("下载完成");
                myHandler.sendEmpty(1002);
            }

            @Override
            public void onDownloadDataProgress(long cursize, long total, boolean done) {
                super.onDownloadDataProgress(cursize, total, done);
                // For example 512 of 2048 bytes gives 0.25 * 100 = 25. If total is 0, the division
                // yields Infinity or NaN, which casts to Integer.MAX_VALUE or 0; the range check
                // below drops the first.
                int val = (int) (1.0 * cursize / total * 100);
                // Each percentage is posted only once, when it first changes.
                if (progress != val) {
                    progress = val;
                    if (progress >= 0 && progress <= 100) {
                        myHandler.sendBundle(1001, myHandler.makeIntBundle("code", val));
                    }
                }
            }
        });


    }


    @Override
    public void onCreate() {
        // The same file path is used on every run.
        downloadFilePath = SDFile.getInstance().getStoragePath(getApplicationContext()) + "/SaveKeyCloud.apk";
        File downFile = new File(downloadFilePath);
        // Clears a file left by an earlier run before any new download starts.
        deleteFile(downFile);
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QLog.info("UpdateApkServer———— onStartCommand");

        if (intent != null) {
            try {
                version = intent.getStringExtra("newVersion");
                url = intent.getStringExtra("url");
                updataDownload(url);
            } catch (Exception e) {
                QLog.debug("升级出错：" + e.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.upgrade_fail) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // The Service default return may restart the service with a null intent, which the check
        // above skips.
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onWhat(int what, Bundle msg, String taget) {
        // The base class handles the shared codes first, then the ones below.
        super.onWhat(what, msg, taget);

        switch (what) {

            case 1002: //下载完成 开始安装

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 如果大于 android 8 需要权限判断
                    // From Android 8 the user must allow this app to install packages; without
                    // that permission only a toast is shown and the file is kept.
                    if (getPackageManager().canRequestPackageInstalls()) {
                        smartInstall(downloadFilePath);//开始安装
                    } else {
                        Toast.makeText(this, getString(R.string.install_Permission_2), Toast.LENGTH_LONG).show();
                    }
                }else{
                    smartInstall(downloadFilePath);//开始安装
                }

                break;

            case 3002: //更改通知栏界面显示
                // Switches the notification to the finished look.
                startInstall();
                break;

            case 2002: //删除下载的文件
                // Handles failure reports from the download callback and from setListener.
                deleteFile(new File(downloadFilePath));
                break;
        }

    }


}
