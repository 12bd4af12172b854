/*
 * Shows one button per server. Each button passes a fixed root address to selectServer, which
 * saves it under selectUrl, sets it in MyGlobal and in RetrofitRequest, then opens account login
 * and closes this screen.
 */
package com.aldedex.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.aldedex.base.BaseActivity;
import com.aldedex.cloud.R;
import com.aldedex.global.MyGlobal;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.RetrofitRequest;

/**
 * 服务器选择：选择的地址保存为 selectUrl，并作为请求的根地址，然后进入账号登录。
 */
public class LoginServerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_server);

        findViewById(R.id.button_america_loginserver).setOnClickListener(v -> selectServer("http://gb.vendor.example/"));
        findViewById(R.id.button_china_loginserver).setOnClickListener(v -> selectServer("http://wecontrol.vendor.example/"));
        findViewById(R.id.button_test).setOnClickListener(v -> selectServer("http://test.vendor.example/"));
        findViewById(R.id.button_Iran_Persian).setOnClickListener(v -> selectServer("http://203.0.113.10/ctrl/"));
    }

    private void selectServer(String url) {
        SharedPreferencesUtils.putString(this, "selectUrl", url);
        MyGlobal.serverurl = url;
        // Changed before LoginAccountActivity starts, so its requests already go to the chosen
        // root.
        RetrofitRequest.changeBaseUrl(url);

        Intent intent = new Intent(this, LoginAccountActivity.class);
        startActivity(intent);
        // Finished so going back from account login does not return to server selection.
        finish();
    }
}
