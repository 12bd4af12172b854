/*
 * Signs a user in with a phone number and an SMS code. onCreate restores the saved server root,
 * wires the buttons and fetches the area codes. Those codes fill a spinner, while a parallel list
 * keeps the raw codes. Requesting a code sends the area, phone and locale; on success the reply's
 * msg is kept in cookie and a 60-second countdown locks the button. Login sends the same area and
 * phone with tpnsToken and the code under that cookie. On success it stores the user info, sets
 * the login flag and opens MainActivity.
 */
package com.aldedex.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aldedex.base.BaseActivity;
import com.aldedex.cloud.R;
import com.aldedex.entity.LoginEntity;
import com.aldedex.entity.MyNewObject;
import com.aldedex.entity.VerificationCodeEntity;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.MainActivity;
import com.rendara.util.MyToast;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.CountdownThread;

/**
 * 手机验证码登录：区号来自服务器，验证码请求成功后返回的会话 cookie 用于登录。
 */
public class LoginPhoneActivity extends BaseActivity {
    private Spinner sp_area;
    private EditText et_phone;
    private EditText et_code;
    private Button bt_code;
    /**
     * Raw area codes in spinner order: entry i here matches item i of the spinner adapter, which
     * is how selectedArea maps a selection back to a code.
     */
    private final List<String> areaCodes = new ArrayList<>();
    /**
     * Holds the msg of the last successful code request and is passed to loginPhone; a login
     * before any such success sends the initial value.
     */
    private String cookie = "";
    /**
     * Created by startCountDown and cancelled in onDestroy; null until a code request has
     * succeeded.
     */
    private CountdownThread countdownThread;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshTPNSToken();
        setContentView(R.layout.activity_login_phone);
        // Reads the root saved by LoginServerActivity under selectUrl; login later copies it into
        // the stored user info.
        serverurl = SharedPreferencesUtils.getStringOrEmpty(this, "selectUrl");
        MyGlobal.serverurl = serverurl;

        sp_area = (Spinner) findViewById(R.id.spinner_area_loginphone);
        et_phone = (EditText) findViewById(R.id.edittext_phone_loginphone);
        et_code = (EditText) findViewById(R.id.edittext_code_loginphone);
        bt_code = (Button) findViewById(R.id.button_code_loginphone);
        bt_code.setOnClickListener(v -> requestCode());
        findViewById(R.id.button_ok_loginphone).setOnClickListener(v -> login());
        findViewById(R.id.textview_account_loginphone).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginAccountActivity.class));
            // Finished so this screen does not stay under account login in the back stack.
            finish();
        });
        loadAreaCodes();
    }

    private void loadAreaCodes() {
        RetrofitRequest.getInstance().getAreaCode(new IabsRequestBack<VerificationCodeEntity>() {
            @Override
            public void onRequestSuccess(VerificationCodeEntity t) {
                List<String> names = new ArrayList<>();
                // Cleared before refilling so the list always mirrors the adapter built below,
                // e.g. an item shown as "Japan +81" at position 2 pairs with areaCodes.get(2)
                // being 81.
                areaCodes.clear();
                for (ClassDataWordPost item : t.getData()) {
                    areaCodes.add(item.getAreaCode());
                    names.add(item.getAreaEnglishName() + " +" + item.getAreaCode());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginPhoneActivity.this, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_area.setAdapter(adapter);
            }

            @Override
            public void onRequestFail(String code, String msg) {
                QLog.debug("获取区号出错：" + msg);
                MyToast.show(getString(R.string.toast_areacode_error_loginphone));
            }
        });
    }

    private String selectedArea() {
        // getSelectedItemPosition is -1 when the spinner has no adapter or selection, e.g. before
        // the area codes arrive; that and any index past areaCodes give an empty area.
        int position = sp_area.getSelectedItemPosition();
        return position >= 0 && position < areaCodes.size() ? areaCodes.get(position) : "";
    }

    private void requestCode() {
        String phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            MyToast.show(getString(R.string.toast_phoneisempty_loginphone));
            return;
        }
        // A locale such as zh_CN becomes ZH_CN and is mapped back to zh_CN; any other locale, e.g.
        // en_US, is sent uppercased as EN_US.
        String language = Locale.getDefault().toString().toUpperCase();
        if (language.contains("ZH") && language.contains("CN")) {
            language = "zh_CN";
        }
        ClassSendGetVerification verification = new ClassSendGetVerification(selectedArea(), phone, language, "login", 60, 300);
        RetrofitRequest.getInstance().sendSms(verification, new IabsRequestBack<MyNewObject>() {
            @Override
            public void onRequestSuccess(MyNewObject data) {
                // Success arrives as the string true; anything else, including null, is treated as
                // failure.
                if ("true".equals(data.getSuccess())) {
                    // Overwrites any earlier cookie, so login always uses the reply of the latest
                    // successful request.
                    cookie = data.getMsg();
                    startCountDown();
                } else {
                    QLog.debug("发送验证码失败：" + data.getMsg());
                    MyToast.show(getString(R.string.toast_codeerror_loginphone));
                }
            }
        });
    }

    private void startCountDown() {
        // The button stays disabled until the countdown reports it has stopped, so no new code can
        // be requested meanwhile.
        bt_code.setEnabled(false);
        bt_code.setText(String.valueOf(60));
        // runOnUiThread keeps the button updates on the main thread whatever thread
        // CountdownThread calls back on; when isRunning turns false the button is enabled again
        // with its normal label.
        countdownThread = new CountdownThread(60, (second, isRunning) -> runOnUiThread(() -> {
            if (isRunning) {
                bt_code.setText(String.valueOf(second));
            } else {
                bt_code.setEnabled(true);
                bt_code.setText(R.string.button_code_loginphone);
            }
        }));
    }

    private void login() {
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            MyToast.show(getString(R.string.toast_phoneisempty_loginphone));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            MyToast.show(getString(R.string.toast_codeisempty_loginphone));
            return;
        }
        // Both callback paths below call hideLoading, which balances this.
        showLoading();
        ClassSendLoginPhone loginPhone = new ClassSendLoginPhone(selectedArea(), phone, tpnsToken, code);
        RetrofitRequest.getInstance().loginPhone(cookie, loginPhone, new IabsRequestBack<LoginEntity>() {
            @Override
            public void onRequestSuccess(LoginEntity t) {
                hideLoading();
                if (t.getSuccess().equals("true")) {
                    ClassReceiveUserinfoLogin userinfo = t.getData().getUserinfo();
                    // The stored user info carries the token and server root used for this login.
                    userinfo.setToken(tpnsToken);
                    userinfo.setUrl(serverurl);
                    MyGlobal.loginInfo = userinfo;
                    // Saved as JSON under userInfo together with the login flag before leaving, so
                    // the signed-in state outlives this process.
                    SharedPreferencesUtils.putString(LoginPhoneActivity.this, "userInfo", JSON.toJSONString(userinfo));
                    SharedPreferencesUtils.putBoolean(LoginPhoneActivity.this, "login", true);

                    startActivity(new Intent(LoginPhoneActivity.this, MainActivity.class));
                    finish();
                } else {
                    QLog.debug("登录失败：" + t.getMsg());
                    MyToast.show(getString(R.string.toast_codeerror_loginphone));
                }
            }

            @Override
            public void onRequestFail(String errCode, String errMsg) {
                hideLoading();
                QLog.debug("登录出错：" + errMsg);
                MyToast.show(getString(R.string.toast_loginerror_loginaccount));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code request has succeeded yet.
        if (countdownThread != null) {
            countdownThread.cancel();
        }
    }
}
