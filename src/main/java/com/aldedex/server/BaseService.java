/*
 * A foreground service that shows an ongoing custom-layout notification for an update download and
 * reacts to integer message codes that its MessageHandler hands to onWhat. Clients bind through
 * MyBinder to get the instance, then call setListener to receive status and progress.
 * downloadStats (-1 idle, 0 downloading, 1 done, 2 failed) decides which messages are replayed to
 * them. Code 1001 moves the notification's progress bar, 4001 switches it to the finished look or
 * toasts a failure, 2001 cancels it, and 9999 cancels it and stops UpdateApkServer. Subclasses run
 * the download and handle further codes after calling super.onWhat.
 */
package com.aldedex.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.main.ShowFragmentActivity;
import com.rendara.fragment.update.InstallApkFragment;
import com.rendara.util.QLog;

import app.util.MessageHandler;

public class BaseService extends Service implements MessageHandler.MessageListener {


    /**
     * Receives onProgress with percentages and onError with the current downloadStats; may be
     * null, and every call site checks.
     */
    public InstallApkFragment.ProgressCallback listener;
    public int downloadStats = -1; //下载的状态 -1 未下载 0 下载中 1 下载成功  2 下载失败

    private Notification notification;
    private NotificationManager manager;

    private String notifyMes, notifyTips, notifyToast;
    public MessageHandler myHandler;

    /**
     * 初始化常用内容的信息设置
     */
    private void startForeground() {
        //设置启动项
        Bundle bundle = new Bundle();
        // The bundle rides on the activity intent that tapping the notification opens.
        bundle.putSerializable("type", new ShowFragmentEntity(9));
        Intent notificationIntent = new Intent(this, ShowFragmentActivity.class);
        notificationIntent.putExtras(bundle);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // extras are the ones just built.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        //自定义布局的notification


        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_update_layout);

        // Kept because progress updates and cancel reuse it; 2001 clears it together with
        // notification, and the notify paths check notification first.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);//通知栏

        //创建一个通知
        //android 8 需要注意一下
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "SpeedKey";
            String CHANNEL_NAME = "SpeedKey";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setShowBadge(true);//是否在桌面icon右上角展示小红点
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setDescription("");
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            // setOnlyAlertOnce stops each re-post with id 1 from alerting again, and setOngoing
            // keeps the user from swiping it away.
            notification = builder
                    .setContent(views)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true).build();
        } else {
            notification = new Notification.Builder(this)
                    .setContent(views)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .build();
        }

        // Id 1 is the same id that notify and cancel(1) use below, so all updates redraw this one
        // notification.
        startForeground(1, notification);

    }

    public String url, version;
    public String downloadFilePath;


    /**
     * One binder instance is returned to every client.
     */
    public final IBinder binder = new MyBinder();
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {

        public BaseService getService() {
            // Gives bound clients direct access to the public fields and to setListener.
            return BaseService.this;
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        QLog.info("开启下载服务");
        // Runs before myHandler exists, so posting the notification must not send messages.
        startForeground();

        // Passes this as the MessageListener whose onWhat receives the codes sent below.
        myHandler = new MessageHandler(this);

        notifyMes = getString(R.string.update_success_install);
        notifyTips = getString(R.string.update_success);
        notifyToast = getString(R.string.update_tips);
    }

    @Override
    public void onDestroy() {
        // Cancels through the 2001 case, the same path that 9999 uses.
        myHandler.sendEmpty(2001);
        super.onDestroy();
        QLog.info("关闭下载服务");
    }


    /**
     * The last percentage seen, -1 before any progress; setListener replays it to a new listener.
     */
    public int progress = -1;

    @Override
    public void onWhat(int what, Bundle msg, String taget) {
        switch (what) {
            // For example code 42 gives listener.onProgress(42), and the notification shows the
            // bar at 42 and the text "42%".
            case 1001: //设置自定义布局的进度条 数值改变
                try {
                    int code = msg.getInt("code");
                    if (listener != null) {
                        listener.onProgress(code);
                    }
                    setProgressCode(code);
                } catch (Exception e) {
                    QLog.debug("setProgressCode err:" + e.getMessage());
                }
                break;

            case 2001: //删除通知栏
                // The null guard makes a second 2001, such as the one from onDestroy after 9999,
                // do nothing.
                if (manager != null) {
                    manager.cancel(1);
                    notification = null;
                    manager = null;
                }
                break;

            case 4001:


                // downloadStats is read when the message is handled, not when it was sent.
                if (downloadStats == 1) { // 下载完成  修改界面

                    if (notification != null) {
                        QLog.warn("更新 notification");
                        // contentView is the RemoteViews given to setContent; the bar is hidden
                        // and both texts changed, then re-posting with id 1 redraws them.
                        notification.contentView.setViewVisibility(R.id.pb_01, View.GONE);
                        notification.contentView.setTextViewText(R.id.tv_02, notifyMes);
                        notification.contentView.setTextViewText(R.id.tv_01, notifyTips);

                        manager.notify(1, notification);

                    }else{
                        QLog.debug("notification = null");
                    }
                } else if (downloadStats == 2) { //下载失败  提示
                    Toast.makeText(this, getString(R.string.update_false), Toast.LENGTH_SHORT).show();
                }

                break;
            // Stops UpdateApkServer by class, whichever subclass is running.
            case 9999:   //删除通知栏并关闭服务
                QLog.warn("开始销毁下载service");

                myHandler.sendEmpty(2001);
                Intent destroyIntent = new Intent(this, UpdateApkServer.class);
                stopService(destroyIntent);
                break;

        }
    }

    /**
     * 设置回调  更新界面
     *
     * @param listener
     */
    public void setListener(InstallApkFragment.ProgressCallback listener) {

        QLog.warn("开始设置回调："+downloadStats);
        this.listener = listener;
        if (listener != null) {
            // Reports the current status at once, so a newly attached screen starts in step with
            // the download.
            listener.onError(downloadStats,"");
        }

        switch (downloadStats) {
            case -1:  //下载还没开始
                break;
            case 0:  //当前正在下载  设置进度条  做出显示
                // Replays the stored progress; setProgressCode skips values of 0 or below, so -1
                // only logs.
                myHandler.sendBundle(1001, myHandler.makeIntBundle("code", progress));
                break;

            case 1:  //下载成功  更新通知并关闭服务

                // The finished look is queued before the stop request.
                myHandler.sendEmpty(4001);
                myHandler.sendEmpty(9999);
                break;
            case 2:  //下载失败  删除下载文件并关闭服务
                // 2002 has no case here; the subclass handles it.
                myHandler.sendEmpty(2002);
                myHandler.sendEmpty(9999);
                break;
        }
    }


    /**
     * 重新显示  设置进度值
     *
     * @param code
     * @throws Exception
     */
    public void setProgressCode(int code) throws Exception {
        // Only positive codes redraw; for example 100 fills the bar, writes "100%", then sets
        // tv_01 to the success text.
        if (notification != null && code > 0) {
            notification.contentView.setProgressBar(R.id.pb_01, 100, code, false);
            notification.contentView.setTextViewText(R.id.tv_02, code + "%");
            manager.notify(1, notification);
            if (code == 100) {
                notification.contentView.setTextViewText(R.id.tv_01, notifyTips);//更新完成
            }
        } else {
            QLog.warn("notification = null____" + code);
        }
    }


    /**
     * 修改 界面  当前下载完成 【友情提示】
     */
    public void startInstall() {
        // The same success look as 4001 but leaves tv_01 unchanged.
        if (notification != null) {
            notification.contentView.setViewVisibility(R.id.pb_01, View.GONE);
            notification.contentView.setTextViewText(R.id.tv_02, notifyMes);
            manager.notify(1, notification);
        }

    }


}
