/*
 * Base activity that gives subclasses a message handler, toast and loading-dialog helpers and a
 * push-token lookup. onCreate builds myHandler around onWhat. showToast posts code 9001 and the
 * toast appears when onWhat receives it, so showToast must come after super.onCreate. onResume
 * attaches a hidden counter to the iv_logo view that requests an app update on every tenth tap.
 */
package com.aldedex.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.aldedex.mode.ApkUpdateUtils;
import com.rendara.util.dialog.LoadingDialog;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import app.util.ErrorReporter;
import app.util.MessageHandler;

public  class BaseActivity extends AppCompatActivity  {
    public MessageHandler myHandler ;
    private LoadingDialog loadingDialog;
    public String serverurl = "";
    /**
     * Keeps the value "default" until refreshTPNSToken finds a device token.
     */
    public String tpnsToken = "default";
    private int updateCode = 0;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Messages sent through myHandler come back to onWhat, which subclasses can override;
        // overrides should still pass 9001 to super to keep toasts working.
        myHandler  = new MessageHandler(this::onWhat);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //升级
        try {
        // In layouts without iv_logo, findViewById returns null; the resulting exception is caught
        // and reported, so those activities still resume.
        View iv_logo = findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(view -> {
            updateCode++;
            // Taps 1 to 9 only count; the tenth resets the counter to 0 and requests the update,
            // so taps 11 to 20 trigger it again.
            if(updateCode>=10){
                updateCode = 0;
                new ApkUpdateUtils(this).requestUpdate(false, null);
            }
        });

        }catch (Exception e){
            new ErrorReporter<>(e);
        }
    }

    public void onWhat(int what, Bundle bundle, String errMes) {
        if (what == (9001)) {
            Toast.makeText(this, bundle.getString("toastMes"), Toast.LENGTH_SHORT).show();
        }
    }

    //TPNS获取手机token
    public void refreshTPNSToken(){
        String token = XGPushConfig.getToken(getApplicationContext());
        // When no token is available yet, push registration starts and tpnsToken stays unchanged;
        // a later call is needed to store the token.
        if (token == null) {
            XGPushManager.registerPush(this);
        } else {
            MyGlobal.print("手机号登录，检查设备token为："+token);
            tpnsToken = token;
        }
    }
    //LodingDialog
    public void showLoading() {
        showLoading(null);
    }
    public void showToast(String string) {
        myHandler.sendString(9001, "toastMes", string);
    }
    /**
     * The first call creates the dialog; while it is showing, later calls only swap its text.
     */
    public void showLoading(String message) {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog().show(this,message);
        else
            loadingDialog.setTipsText(message);
    }
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoading build a new dialog.
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still showing goes with the activity.
        hideLoading();
        super.onDestroy();
    }


}
