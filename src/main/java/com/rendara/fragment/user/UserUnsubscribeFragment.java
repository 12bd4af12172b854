/*
 * Runs account cancellation through a verification code. The user requests a code by SMS or email;
 * each entry is hidden when the stored phone or email is empty. A successful send stores the
 * serial number from the response, sets getType to 1 or 2 and starts a 60-second countdown. While
 * the countdown runs, repeat requests are blocked and the matching label shows the seconds left.
 * When it ends, getType returns to 0 and both labels reset. Confirm sends the serial number, the
 * stored uid and password, and the typed code; on success it clears cookies and the login flag and
 * restarts at the phone login screen.
 */
package com.rendara.fragment.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.aldedex.entity.AccountCancellationEntity;
import com.aldedex.entity.MyNewObject;
import com.aldedex.global.CookieCacheClearManager;
import com.aldedex.login.ClassReceiveUserinfoLogin;
import com.aldedex.login.ClassSendGetVerification;
import com.aldedex.login.LoginPhoneActivity;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import mvp.UserView;
import mvp.UserPresenter;
import app.util.CountdownThread;

import java.util.Locale;

public class UserUnsubscribeFragment extends BaseFragment<UserPresenter> implements UserView {

    private TextView tvGetPhone;
    private TextView tvGetEmail;
    private TextView tvConfirm;
    private EditText etInput;
    /**
     * Also acts as a guard: onClick starts a code request only while this is 0, that is, when no
     * countdown is running.
     */
    private int getType = 0;  // 0: none, 1: phone, 2: email
    private CountdownThread countdownThread;
    /**
     * Filled from the message field of a successful send response; Confirm sends whatever it
     * holds, including the empty string if no code was sent.
     */
    private String serialNo = "";
    private ClassReceiveUserinfoLogin userInfo;

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        tvGetPhone = contentView.findViewById(R.id.tv_get_phone);
        tvGetPhone.setOnClickListener(this);
        presenter.setupView(tvGetPhone);

        tvGetEmail = contentView.findViewById(R.id.tv_get_email);
        tvGetEmail.setOnClickListener(this);
        presenter.setupView(tvGetEmail);

        tvConfirm = contentView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        presenter.setupView(tvConfirm);

        etInput = contentView.findViewById(R.id.et_input);
        presenter.setupView(etInput);

        String userInfoStr = SharedPreferencesUtils.getString2(getActivity(), "userInfo");
        userInfo = JSON.parseObject(userInfoStr, ClassReceiveUserinfoLogin.class);

        // Each delivery option is hidden when the cached login record has an empty value for it.
        if (userInfo.getEmail().isEmpty()) {
            tvGetEmail.setVisibility(View.GONE);
        }
        if (userInfo.getPhone().isEmpty()) {
            tvGetPhone.setVisibility(View.GONE);
        }
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_unsubscribe_f;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // Taps on either get-code entry are ignored while a countdown runs, whichever channel
        // started it; Confirm is always handled.
        if (id == R.id.tv_get_phone && getType == 0) {
            getPhoneCode();
        } else if (id == R.id.tv_get_email && getType == 0) {
            getEmailCode();
        } else if (id == R.id.tv_confirm) {
            onClickConfirmUn();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here keeps later ticks from calling getActivity() and touching
        // views after the fragment is destroyed.
        cancelCountDown();
    }

    // ===============================
    // = 取消倒计时
    // ===============================
    private void cancelCountDown() {
        if (countdownThread != null) {
            countdownThread.cancel();
            countdownThread = null;
        }
    }

    // ===============================
    // = 计时器回调
    // ===============================
    private void updateTimer(int time, boolean doing) {
        // A running tick just refreshes the label. The final tick resets getType first, so
        // updateUI takes its else branch and restores both default labels before the thread is
        // dropped.
        if (doing) {
            updateUI(time);
        } else {
            getType = 0;
            updateUI(time);
            cancelCountDown();
        }
    }

    // ===============================
    // = 更新 UI
    // ===============================
    private void updateUI(int time) {
        if (getType == 1) {
            // Example: with getType 1 and time 42, the phone label becomes the send-format string
            // filled with "42".
            Object[] strings = new Object[]{String.valueOf(time)};
            tvGetPhone.setText(String.format(getString(R.string.unsubscribe_get_phone_send), strings));
        } else if (getType == 2) {
            Object[] strings = new Object[]{String.valueOf(time)};
            tvGetEmail.setText(String.format(getString(R.string.unsubscribe_get_email_send), strings));
        } else {
            tvGetPhone.setText(getString(R.string.unsubscribe_get_phone));
            tvGetEmail.setText(getString(R.string.unsubscribe_get_email));
        }
    }

    // ===============================
    // = 点击取消
    // ===============================
    private void onClickConfirmUn() {
        String code = etInput.getText().toString();
        // An empty code is rejected locally with a toast, and no request is sent.
        if (code.isEmpty()) {
            QLog.debug("请输入验证码");
            Toast.makeText(getContext(), getString(R.string.unsubscribe_input_tips), Toast.LENGTH_LONG).show();
            return;
        }

        RetrofitRequest.getInstance().cancelAccount(serialNo, userInfo.getPassword(), userInfo.getUid(), code, new IabsRequestBack<AccountCancellationEntity>() {
            @Override
            public void onRequestSuccess(AccountCancellationEntity data) {
                super.onRequestSuccess(data);
                // Success is the string "true" in the success field; null or any other value takes
                // the failure branch and shows the server message.
                if (data.getSuccess() != null && data.getSuccess().equals("true")) {
                    QLog.info("注销成功");
                    // 清除 cookie
                    CookieCacheClearManager cacheClearManager = new CookieCacheClearManager();
                    cacheClearManager.clearCookieCache(getContext());
                    // The login flag is written to the "speedkey" preferences with commit, which
                    // writes synchronously before the login screen is started.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("speedkey", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("login", false);
                    editor.commit();
                    Intent intent = new Intent(getActivity(), LoginPhoneActivity.class);
                    // Clearing the task removes this screen and the rest of the back stack, so
                    // back from the phone login cannot return to the cancelled account.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    QLog.debug("注销失败：" + data.toString());
                    Toast.makeText(getContext(), data.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                super.onRequestFail(code, msg);
                QLog.debug("注销出错：" + msg);
                Toast.makeText(getContext(), getString(R.string.unsubscribe_confirm_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    // ===============================
    // = 获取邮件验证码
    // ===============================
    private void getEmailCode() {
        RetrofitRequest.getInstance().sendEmail(userInfo.getEmail(), new IabsRequestBack<MyNewObject>() {
            @Override
            public void onRequestFail(String code, String msg) {
                super.onRequestFail(code, msg);
                QLog.debug("发送邮箱验证码出错：" + msg);
                Toast.makeText(getContext(), getString(R.string.unsubscribe_code_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(MyNewObject data) {
                super.onRequestSuccess(data);
                if (data.getSuccess() != null && data.getSuccess().equals("true")) {
                    QLog.info("发送邮箱验证码成功");
                    // getType is set before startCountDown, so its first updateUI call already
                    // writes the email label.
                    getType = 2;
                    // The message field of the send response carries the serial number that
                    // cancelAccount later needs.
                    serialNo = data.getMsg();
                    startCountDown();
                } else {
                    QLog.debug("发送邮箱验证码失败：" + data.toString());
                    Toast.makeText(getContext(), data.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // ===============================
    // = 获取手机验证码
    // ===============================
    private void getPhoneCode() {
        String language = Locale.getDefault().toString();
        // The default locale is upper-cased to test it: "zh_CN" or "zh_CN_#Hans" becomes
        // "ZH_CN..." and is sent as "zh_CN", while "en_US" is sent as "EN_US".
        language = language.toUpperCase();
        if (language.contains("ZH") && language.contains("CN")) {
            language = "zh_CN";
        }

        // The area code and phone come from the cached login record; the literal "login", 60 and 5
        // * 60 = 300 are passed through unchanged.
        ClassSendGetVerification sendGetVerification = new ClassSendGetVerification(
                userInfo.getArea(),
                userInfo.getPhone(),
                language,
                "login", 60, 5 * 60);
        RetrofitRequest.getInstance().sendSms(sendGetVerification, new IabsRequestBack<MyNewObject>() {
            @Override
            public void onRequestFail(String code, String msg) {
                super.onRequestFail(code, msg);
                QLog.debug("发送手机验证码出错：" + msg);
                Toast.makeText(getContext(), getString(R.string.unsubscribe_code_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestSuccess(MyNewObject data) {
                super.onRequestSuccess(data);
                if (data.getSuccess() != null && data.getSuccess().equals("true")) {
                    QLog.info("发送手机验证码成功");
                    // getType 1 selects the phone label in updateUI and blocks further code
                    // requests until the countdown ends.
                    getType = 1;
                    serialNo = data.getMsg();
                    startCountDown();
                } else {
                    QLog.debug("发送手机验证码失败：" + data.toString());
                    Toast.makeText(getContext(), data.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // ===============================
    // = 开始定时器
    // ===============================
    private void startCountDown() {
        // updateUI runs once immediately so the label shows 60 before the first tick. A running
        // thread (both sends answered) is cancelled before it is replaced.
        int countDownTime = 60;
        updateUI(countDownTime);
        cancelCountDown();
        // Each countdown callback is posted through runOnUiThread, so updateTimer and its view
        // changes run on the main thread.
        countdownThread = new CountdownThread(countDownTime, (time, doing) -> getActivity().runOnUiThread(() -> updateTimer(time, doing)));
    }
}
