/*
 * Username-and-password login screen. onCreate builds the views, routes every click to one onClick
 * dispatcher and, when the saved login flag is set, logs in again from the stored user info.
 * onResume reloads the chosen server address, which both the login button and the web links depend
 * on. Auto and manual login both end in requestLogin. On success it saves the returned user info
 * and the login flag for the next start, then opens MainActivity. The server address and token are
 * fields shared with the base class.
 */
package com.aldedex.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aldedex.base.BaseActivity;
import com.aldedex.cloud.R;
import com.aldedex.entity.LoginEntity;
import com.aldedex.global.Md5Util;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.MainActivity;
import com.rendara.util.MyToast;
import com.rendara.util.NetworkInfoUtils;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import java.util.Locale;

import app.util.ErrorReporter;

public class LoginAccountActivity extends BaseActivity {
    private Button bt_login;
    private ImageView iv_hide;
    private EditText et_user;
    private EditText et_psd;
    private TextView tv_selectUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before any auto login so the token can be filled before autoLogon reads it;
        // autoLogon falls back to "default" if it is still null or empty.
        refreshTPNSToken();
        setContentView(R.layout.activity_login_account);

        initControl();

        try {
            // Only a true saved login flag starts auto login. Any exception thrown while reading
            // the stored user info is reported and leaves the user on this screen.
            if (SharedPreferencesUtils.getBoolean2(this, "login")) {
                autoLogon();
            }
        } catch (Exception e) {
            new ErrorReporter<>("自动登录出错", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so serverurl and its label always follow the saved selectUrl
        // value.
        initDisplay();
    }

    /**
     * Auto login from the user info JSON saved after the last successful login. The password is
     * sent as stored, without the MD5 step buttonOkClick applies, and the login button is not
     * disabled here.
     */
    private void autoLogon() throws Exception {
        QLog.debug("开始自动登录");

        String user = SharedPreferencesUtils.getString2(this, "userInfo");
        ClassReceiveUserinfoLogin item = JSON.parseObject(user, ClassReceiveUserinfoLogin.class);
        String userStr = item.getUsername();
        String passwordStr = item.getPassword();

        // Throws rather than returning, so the catch in onCreate reports the case.
        if (userStr.isEmpty() || passwordStr.isEmpty()) {
            throw new Exception("用户或密码为空");
        }

        // Falls back to the literal "default" so the request never carries a null or empty token.
        if (tpnsToken == null || tpnsToken.isEmpty())
            this.tpnsToken = "default";
        requestLogin(userStr, passwordStr);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: privacy box ticked, username,
     * password, server chosen, network available. Only after all pass is the button locked and the
     * hash sent. For example, an empty username with the box unticked shows only the privacy
     * toast.
     */
    private void buttonOkClick() throws Exception {
        refreshTPNSToken();

        String userStr = et_user.getText().toString();
        String passwordStr = et_psd.getText().toString();

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox_user_privacy);
        if (!checkBox.isChecked()) {
            MyToast.show(getResources().getString(R.string.UserPrivatyToast));
            return;
        }

        if (TextUtils.isEmpty(userStr)) {
            MyToast.show(getResources().getString(R.string.toast_userisempty_loginaccount));
            return;
        }
        if (TextUtils.isEmpty(passwordStr)) {
            MyToast.show(getResources().getString(R.string.toast_passwordisempty_loginaccount));
            return;
        }

        // Returns without any message when no server has been chosen.
        if (serverurl.isEmpty())
            return;

        if (tpnsToken == null || tpnsToken.isEmpty())
            this.tpnsToken = "default";

        if (!NetworkInfoUtils.isNetworkAvailable(this)) {
            MyToast.show(getString(R.string.local_network_exception));
            return;
        }

        // Disabled before sending so repeated taps cannot start a second request; requestLogin's
        // callbacks re-enable it on both success and failure.
        bt_login.setEnabled(false);
        bt_login.setText(R.string.countdown_ok_loginaccount);

        // The typed password is replaced by its getMd5Lower32 hash before sending; autoLogon skips
        // this step.
        String password = Md5Util.getMd5Lower32(passwordStr);
        requestLogin(userStr, password);
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        LoginAccountActivity activity = this;

        tv_selectUrl = (TextView) findViewById(R.id.tv_selectUrl);
        tv_selectUrl.setOnClickListener(v -> activity.onClick(v));

        findViewById(R.id.imageview_clear_loginaccount).setOnClickListener(v -> activity.onClick(v));


        iv_hide = (ImageView) findViewById(R.id.imageview_hide_loginaccount);
        // The tag holds the show/hide state for imageviewHideClick; false means the first tap will
        // show the password.
        iv_hide.setTag(false);
        iv_hide.setOnClickListener(v -> activity.onClick(v));


        bt_login = (Button) findViewById(R.id.button_ok_loginaccount);
        bt_login.setOnClickListener(v -> activity.onClick(v));


        findViewById(R.id.textview_phone_loginaccount).setOnClickListener(v -> activity.onClick(v));


        findViewById(R.id.textview_forget_loginaccount).setOnClickListener(v -> activity.onClick(v));


        TextView tv_register = (TextView) findViewById(R.id.textview_register_loginaccount);
        tv_register.setText(Html.fromHtml(getResources().getString(R.string.textview_register_loginaccount)));
        tv_register.setOnClickListener(v -> activity.onClick(v));


        et_user = (EditText) findViewById(R.id.edittext_user_loginaccount);
        et_psd = (EditText) findViewById(R.id.edittext_password_loginaccount);


        findViewById(R.id.button_user_privaty).setOnClickListener(v -> activity.onClick(v));
    }

    /**
     * 点击事件
     */
    @SuppressLint("NonConstantResourceId")
    private void onClick(View view) {
        // Server selection and phone login finish this screen, while the web pages open on top of
        // it, so Back returns here.
        switch (view.getId()) {
            case R.id.tv_selectUrl:
                Intent intent = new Intent(this, LoginServerActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.imageview_clear_loginaccount:
                et_user.setText("");
                break;
            case R.id.imageview_hide_loginaccount:
                imageviewHideClick();
                break;
            case R.id.button_ok_loginaccount:
                // Exceptions from buttonOkClick are only logged, and the user sees no message for
                // them.
                try {
                    buttonOkClick();
                } catch (Exception e) {
                    QLog.debug("点击登录出错：" + Log.getStackTraceString(e));
                }
                break;
            case R.id.textview_forget_loginaccount:
                Intent intent1 = new Intent(this, LoginWebViewActivity.class);
                // Both web pages are paths appended to serverurl, so they follow the server loaded
                // by initDisplay; with no server chosen the uri is the bare path.
                intent1.putExtra("uri", serverurl + "index.php?m=&c=uc&a=forget_pwd");
                startActivity(intent1);
                break;
            case R.id.textview_register_loginaccount:
                Intent intent2 = new Intent(this, LoginWebViewActivity.class);
                intent2.putExtra("uri", serverurl + "index.php?m=&c=Uc&a=register");
                startActivity(intent2);
                break;
            case R.id.textview_phone_loginaccount:
                Intent intent3 = new Intent(this, LoginPhoneActivity.class);
                startActivity(intent3);
                finish();
                break;
            case R.id.button_user_privaty:
                showUserPrivat();
                break;
        }
    }


    /**
     * 切换密码显示/隐藏
     */
    private void imageviewHideClick() {
        // The tag flips between true, where the text is shown in plain form, and false, where
        // PasswordTransformationMethod masks it.
        if ((boolean) iv_hide.getTag()) {
            iv_hide.setTag(false);
            iv_hide.setImageResource(R.drawable.imageview_hide_off_loginaccount);
            et_psd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Changing the transformation method resets the selection, so the cursor is moved back
            // to the end of the text.
            et_psd.setSelection(et_psd.getText().length());
        } else {
            iv_hide.setTag(true);
            iv_hide.setImageResource(R.drawable.imageview_hide_on_loginaccount);
            et_psd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            et_psd.setSelection(et_psd.getText().length());
        }
    }

    /**
     * Posts the credentials with tpnsToken. The login counts as a success only when the reply's
     * success string equals "true". The user info is then given the token and server and stored
     * both globally and in preferences, and MainActivity replaces this screen.
     */
    private void requestLogin(String user, String password) throws Exception {
        showLoading();
        ClassSendLoginAccount loginAccount = new ClassSendLoginAccount(user, password, tpnsToken);

        RetrofitRequest.getInstance().login(loginAccount, new IabsRequestBack<LoginEntity>() {
            @Override
            public void onRequestSuccess(LoginEntity t) {
                super.onRequestSuccess(t);
                hideLoading();
                // Compares text, not a boolean, so any other value, including "TRUE", is treated
                // as a failure.
                if (t.getSuccess().equals("true")) {
                    ClassReceiveUserinfoLogin userinfo = t.getData().getUserinfo();
                    // The token and server are added before saving, so a later auto login and the
                    // rest of the app read the values used for this login.
                    userinfo.setToken(tpnsToken);
                    userinfo.setUrl(serverurl);
                    MyGlobal.loginInfo = userinfo;
                    SharedPreferencesUtils.putString(LoginAccountActivity.this, "userInfo", JSON.toJSONString(userinfo));
                    // This flag is what makes the next onCreate call autoLogon.
                    SharedPreferencesUtils.putBoolean(LoginAccountActivity.this, "login", true);

                    Intent intent = new Intent(LoginAccountActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    QLog.debug("登录失败：" + t.getMsg());
                    MyToast.show(getResources().getString(R.string.toast_loginerror_loginaccount));
                }
                // Runs on both branches; on the success branch the activity is already finishing.
                bt_login.setEnabled(true);
                bt_login.setText(R.string.button_ok_loginaccount);
            }

            @Override
            public void onRequestFail(String errCode, String errMsg) {
                super.onRequestFail(errCode, errMsg);
                hideLoading();
                bt_login.setEnabled(true);
                bt_login.setText(R.string.button_ok_loginaccount);
                QLog.debug("登录出错：" + errMsg);
                MyToast.show(getResources().getString(R.string.toast_loginerror_loginaccount));
            }
        });
    }

    private void showUserPrivat() {
        Intent intent = new Intent(this, LoginWebViewActivity.class);
        // Both letters are matched anywhere in the upper-cased locale string: "zh_CN" becomes
        // "ZH_CN" and gets the Chinese page, while "zh_TW" has no CN and gets the English one.
        String language = Locale.getDefault().toString().toUpperCase();
        if (language.contains("ZH") && language.contains("CN"))
            intent.putExtra("uri",  "http://www.vendor.example/app/privacypolicy/cn/privacy.html");
        else
            intent.putExtra("uri",  "http://www.vendor.example/app/privacypolicy/en/privacy.html");
        startActivity(intent);
    }

    /**
     * Loads the saved server into serverurl and MyGlobal.serverurl. An empty value leaves the
     * label unchanged and makes buttonOkClick return without logging in.
     */
    private void initDisplay() {
        serverurl = SharedPreferencesUtils.getStringOrEmpty(this, "selectUrl");
        MyGlobal.serverurl = serverurl;
        if (serverurl.isEmpty())
            return;

        // Maps the four known server addresses to their label strings; any other address leaves
        // the label as it was.
        switch (serverurl) {
            case "http://gb.vendor.example/":
                tv_selectUrl.setText(getString(R.string.button_america_loginserver));
                break;
            case "http://wecontrol.vendor.example/":
                tv_selectUrl.setText(getString(R.string.button_china_loginserver));
                break;
            case "http://test.vendor.example/":
                tv_selectUrl.setText(getString(R.string.button_test));
                break;
            case "http://203.0.113.10/ctrl/":
                tv_selectUrl.setText(getString(R.string.button_Iran_Persian));
                break;
        }
    }
}
