/*
 * Shows the download progress of an app update and starts the system installer. initView binds to
 * UpdateApkServer. Once connected, the service writes progress straight to the bar and the percent
 * text, and its error callbacks go through MessageHandler to onWhat. onWhat switches the screen
 * between downloading (type 0), downloaded (type 1) and failed (type 2). The confirm button acts
 * on type: close, start the installer, or close after a failure. isBack and finishBack decide
 * whether leaving shows an updating toast and whether a pause closes the fragment.
 */
package com.rendara.fragment.update;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.aldedex.base.BaseFragment;
import com.aldedex.base.IFragmentToActivityListener;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.server.BaseService;
import com.aldedex.server.UpdateApkServer;
import com.rendara.util.QLog;
import com.rendara.util.SystemInfo;
import com.rendara.util.sd_file.SDFile;

import app.util.MessageHandler;
import mvp.UserPresenter;
import mvp.UserView;

import java.io.File;

/**
 * 安装apk
 */
public class InstallApkFragment extends BaseFragment<UserPresenter> implements UserView {

    /**
     * tv_01 holds the status text, tv_pace the percent and pa_01 the progress bar.
     */
    private TextView tv_01, tv_ok, tv_pace;
    private ProgressBar pa_01;
    private BaseService service;
    private MessageHandler handler;
    /**
     * When isBack is true on destroy, a toast says the update goes on. finishBack is cleared once
     * the installer is started, so the pause caused by the installer screen does not close this
     * fragment.
     */
    private boolean isBack = true;
    private boolean finishBack = true;
    /**
     * Mirrors the last state applied by onWhat and starts at 0, the downloading state.
     */
    private int type = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.install_apk_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Service errors and the delayed 1001 message both reach onWhat through this handler.
        handler = new MessageHandler(this::onWhat);
        tv_ok = view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        view.findViewById(R.id.tv_no).setOnClickListener(this);
        tv_01 = view.findViewById(R.id.tv_tips);
        tv_pace = view.findViewById(R.id.tv_pace);
        pa_01 = view.findViewById(R.id.pb_01);
        // 绑定后台服务的中间类
        Intent intent = new Intent(getActivity(), UpdateApkServer.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding is released in
        // onDestroy.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    @Override
    public void setBack() {
        // Going back while downloading (type 0) keeps isBack true so the toast appears. After
        // success or failure it is cleared.
        isBack = type == 0;
        super.setBack();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_ok) {
            QLog.warn("点击安装，当前状态：" + type);
            // Each branch sets isBack before closing because onDestroy reads it. For example, type
            // 2 closes without the toast.
            switch (type) {
                case 0: //下载中状态
                    isBack = true;
                    if (listener != null) {
                        listener.onCloseFragment();
                    }
                    break;
                case 1://下载完成状态
                    isBack = false;
                    // Keeps onPause from closing the fragment when the installer opens over it.
                    finishBack = false;
                    installApk(getContext());
                    break;
                case 2://下载失败状态
                    isBack = false;
                    if (listener != null) {
                        listener.onCloseFragment();
                    }
                    break;
            }
        }
    }

    /**
     * 安装权限判断
     */
    private boolean isInstallPermissionGranted() {
        // From API 26 on, the app must be allowed to request package installs. Older versions need
        // no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0 需要加这权限判断
            return getContext().getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 安装apk
     */
    private void installApk(Context context) {
        if (isInstallPermissionGranted()) {
            // The apk is always read from the same fixed file name under SDFile's storage path, so
            // the download has to be saved there.
            String path = SDFile.getInstance().getStoragePath(context) + "/SaveKeyCloud.apk";
            QLog.info("当前安装包路径：" + path);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配安卓7.0
                    // From API 24 on, file uris cannot be handed to other apps, so the file is
                    // shared through FileProvider. The authority string must match the declared
                    // provider.
                    Uri uri = FileProvider.getUriForFile(context, "com.aldedex.cloud.FileProvider", new File(path));
                    Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                    intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentInstall.setDataAndType(uri, "application/vnd.android.package-archive");//调用系统安装程序
                    context.startActivity(intentInstall);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception exception) {
                QLog.debug("智能安装出错：" + exception.getMessage());
                // A failure to launch the installer reuses the failed state (what 2) and shows the
                // exception message.
                handler.sendString(2, "msg", exception.getMessage());
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.install_Permission), Toast.LENGTH_LONG).show();
            // Without the permission, a toast shows, and after 1.5 s message 1001 reaches onWhat,
            // which only forwards that code to the listener.
            handler.postWhat(1001, 1500L);
        }
    }

    @SuppressLint("SetTextI18n")
    public void onWhat(int what, Bundle data, String errText) {
        switch (what) {
            case 0://下载中操作
                type = 0;
                tv_ok.setText(getString(R.string.install_backstage));
                tv_01.setText(getString(R.string.update_dialog_Downloading));
                pa_01.setVisibility(View.VISIBLE);
                tv_pace.setVisibility(View.VISIBLE);
                break;
            case 1://下载完成操作
                type = 1;
                tv_ok.setText(getString(R.string.install_start));
                // Shows the new version from MyGlobal.downVersion next to the installed version
                // name, with V in front of it.
                tv_01.setText(getString(R.string.update_start_install) + "\n" + getString(R.string.update_new_version) + MyGlobal.downVersion
                        + "\n" + getString(R.string.update_old_version) + "V" + SystemInfo.getVersionName(getActivity()));
                pa_01.setVisibility(View.GONE);
                tv_pace.setVisibility(View.GONE);
                break;
            case 1001://启动安装界面
                if (listener != null) {
                    listener.onOperateCode(1001);
                }
                break;
            case 2://下载失败或者安装失败
                type = 2;
                tv_ok.setText(getString(R.string.x5_dialog_title_close));
                tv_01.setText(getString(R.string.update_false) + ":" + data.getString("msg"));
                pa_01.setVisibility(View.GONE);
                tv_pace.setVisibility(View.GONE);
                // A failure stops the update service. The binding itself is still released in
                // onDestroy.
                getActivity().stopService(new Intent(getActivity(), UpdateApkServer.class));
                break;

        }
    }

    /**
     * 中间类连接对象，用于启动和ui交互
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Works only with services whose binder is a BaseService.MyBinder. The cast fails for
            // any other binder.
            service = ((BaseService.MyBinder) binder).getService();// 返回中间类 然后开始调用后台服务的方法
            service.setListener(new ProgressCallback() {
                @Override
                public void onProgress(int progress) {
                    // Values outside 0 to 100 are dropped. For example, -1 leaves the bar and the
                    // text unchanged.
                    if (progress >= 0 && progress <= 100) {
                        pa_01.setProgress(progress);
                        tv_pace.setText(progress + "%");
                    }
                }

                @Override
                public void onError(int codes, String msg) {
                    // 把错误信息输出
                    handler.sendString(codes, "msg", msg);
                }
            });
        }
    };

    /**
     * 进度回调
     */
    public interface ProgressCallback {
        public void onProgress(int progress);

        public void onError(int code, String msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While finishBack is true, any pause, such as moving to the background, closes the
        // fragment through the listener.
        if (listener != null && finishBack) {
            listener.onCloseFragment();
        }
    }

    @Override
    public void onDestroy() {
        QLog.warn("更新升级apk: onDestroy");
        if (isBack) {
            Toast.makeText(getContext(), getString(R.string.update_dialog_updating), Toast.LENGTH_LONG).show();
        }
        // Releases the binding made in initView, one bind per create and one unbind per destroy.
        getActivity().unbindService(serviceConnection);
        super.onDestroy();
    }

}
