/*
 * Routes the first screen by the saved server root: with none saved the user picks a server,
 * otherwise account login opens, and the splash finishes either way.
 */
package com.aldedex.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.aldedex.base.BaseActivity;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.rendara.util.SharedPreferencesUtils;

/**
 * 启动页：未选择服务器时进入服务器选择，否则进入账号登录（已登录时由其自动登录）。
 */
public class LoginSplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_splash);

        String selectUrl = SharedPreferencesUtils.getStringOrEmpty(this, "selectUrl");
        // 自动登录在账号登录的 onCreate 中发起，请求地址需要先有
        MyGlobal.serverurl = selectUrl;
        Intent intent;
        if (selectUrl.isEmpty()) {
            intent = new Intent(this, LoginServerActivity.class);
        } else {
            intent = new Intent(this, LoginAccountActivity.class);
        }
        startActivity(intent);
        // Finished so the splash is not kept in the back stack.
        finish();
    }
}
