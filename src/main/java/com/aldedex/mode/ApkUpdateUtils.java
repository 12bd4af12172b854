/*
 * Checks the server for a newer APK and decides whether to offer it. requestUpdate fetches the
 * newest version asynchronously and compares its first three numeric segments with the installed
 * version name. It then sets the shared MyGlobal.updateApk flag and the optional update icon, and
 * either opens an UpdateDialog through showUpdateDialog or reports that no update is needed. The
 * optional listener is passed on to the dialog when one opens. On every other path (request
 * failure, no update, a deferred version, an exception) the listener receives
 * onStartUpdate(false).
 */
package com.aldedex.mode;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldedex.cloud.R;
import com.aldedex.entity.NewestAppVersion;
import com.aldedex.global.MyGlobal;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import app.util.ErrorReporter;

import app.dialog.UpdateDialog;

/**
 * 在线升级
 */
public class ApkUpdateUtils
{
    /**
     * Outcome callback; this class itself only ever passes false, and otherwise hands the listener
     * on to UpdateDialog.
     */
    public interface OnApkUpdateListener
    {
        void onStartUpdate(boolean isUpdate);
    }

    private Context context;
    private OnApkUpdateListener listener = null;

    public ApkUpdateUtils(Context context)
    {
        this.context = context;
    }

    /**
     * Use this form when the caller needs the outcome; with the single-argument constructor
     * listener stays null and every callback is skipped.
     */
    public ApkUpdateUtils(Context context, OnApkUpdateListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Opens the dialog with the entry's download URL and version string, and nothing opens when
     * context is null. If building or showing the dialog throws, the listener still gets false and
     * the error goes to ErrorReporter.
     */
    private void showUpdateDialog(NewestAppVersion.DataDTO dto)
    {
        try
        {
            if (context != null)
            {
                //可升级
                new UpdateDialog(context, dto.getUrl(), dto.getVersion(), listener).show();
            }
        }
        catch (Exception e)
        {
            if (listener != null)
            {
                listener.onStartUpdate(false);
            }
            new ErrorReporter<>("打开升级对话框出错", e);
        }
    }

    /**
     * 请求升级
     *
     * @param isShow          是否提示
     * @param iv_update_apk   更新图标
     */
    public void requestUpdate(boolean isShow, ImageView iv_update_apk)
    {
        //请求升级----------------------------------------------------------------------
        RetrofitRequest.getInstance().getNewestAppVersion(new IabsRequestBack<NewestAppVersion>()//全局apk更新检测接口
        {
            @Override
            public void onRequestFail(String errorCode, String message)//error 接口请求失败返回的错误代码
            {
                super.onRequestFail(errorCode, message);
                QLog.debug("请去apk更新失败：" + message);
                // Failure path: toasts the server message and reports false, leaving the icon and
                // MyGlobal.updateApk as they were.
                MyToast.show(context.getString(R.string.update_apk_check_err) + ":" + message);
                if (listener != null)
                {
                    listener.onStartUpdate(false);
                }
            }

            @Override
            public void onRequestSuccess(NewestAppVersion response)/*成功请求后的回调方法*/ {
                super.onRequestSuccess(response);
                try
                {
                    // Only status 0 with at least one data entry counts as a usable answer, and
                    // only the first entry is read.
                    if (response.getStatus() == 0 && response.getData() != null && response.getData().size() > 0)
                    {
                        // substring(1) drops the first character, so a server value such as
                        // "V1.4.0" becomes "1.4.0"; the installed version name is split as-is.
                        String version = response.getData().get(0).getVersion().substring(1);//去掉版本号前缀
                        String[] ver0_new = version.split("\\.");//版本分割
                        String appVersion = MyGlobal.getAppVersionName(context);
                        String[] ver0_old = appVersion.split("\\.");
                        //从高到低逐段比较，新版本较大即视为可更新
                        int compare = 0;
                        // Segments are compared most significant first and the loop stops at the
                        // first difference. For example, new 1.4.0 against installed 1.3.9 gives
                        // 1=1, then 4>3, so compare is 1. Exactly three segments are read from
                        // each side, so a shorter or non-numeric version throws and ends in the
                        // catch block.
                        for (int i = 0; i < 3 && compare == 0; i++)
                            compare = Integer.compare(Integer.parseInt(ver0_new[i]), Integer.parseInt(ver0_old[i]));
                        if (compare > 0)
                        {
                            MyGlobal.updateApk = true;//有apk可更新
                            if(iv_update_apk != null)
                                iv_update_apk.setVisibility(View.VISIBLE);
                            //获取存储的版本号
                            String savedVersion = SharedPreferencesUtils.getStringOrEmpty(context, "version");
                            // With isShow true, the dialog is suppressed when the stored "version"
                            // value equals the server's full version string, prefix included,
                            // which marks a version the user deferred. With isShow false the
                            // dialog always opens.
                            if (isShow)
                            {
                                if (!savedVersion.isEmpty() && savedVersion.equals(response.getData().get(0).getVersion()))
                                {
                                    QLog.warn("用户点击了暂不更新");
                                    if (listener != null)
                                    {
                                        listener.onStartUpdate(false);
                                    }
                                }
                                else
                                {
                                    showUpdateDialog(response.getData().get(0));
                                }
                            }
                            else
                            {//无条件显示
                                showUpdateDialog(response.getData().get(0));
                            }
                            // Returning here skips the trailing onStartUpdate(false), since the
                            // listener has been passed to the dialog instead.
                            return;
                        }
                        else
                        {
                            MyGlobal.updateApk = false;//无apk可更新
                            if(iv_update_apk != null)
                                iv_update_apk.setVisibility(View.GONE);
                            QLog.info(String.format("无需更新,新版本：%s, 旧版本：%s", version, MyGlobal.getAppVersionName(context)));
                            // Only the isShow false path tells the user there is nothing to
                            // install; either way the listener then gets false below.
                            if(!isShow)
                            Toast.makeText(context, context.getString(R.string.update_dialog_tips_noUpdate), Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        // A non-zero status or an empty data list logs the whole response and
                        // toasts the server message, then falls through to onStartUpdate(false).
                        QLog.debug("请去apk更新出错：" + response.toString());
                        MyToast.show(context.getString(R.string.update_apk_check_err) + ":" + response.getMessage());
                    }
                    //无需更新或服务器出错
                    if (listener != null)
                    {
                        listener.onStartUpdate(false);
                    }
                }
                catch (Exception e)
                {
                    if (listener != null)
                    {
                        listener.onStartUpdate(false);
                    }
                    // Any runtime error in parsing or comparing, including a version with too few
                    // segments, is reported with the exception message in a toast.
                    new ErrorReporter<>("升级检测失败", e).toast(context.getString(R.string.update_apk_check_err) + ":" + e.getMessage());
                }
            }
        });
    }
}
