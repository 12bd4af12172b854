/*
 * Loads and shows the signed-in user's member details, and routes the profile entries and the
 * logout button. On view creation it shows a loading state and sends one request, built from the
 * uid and password in the "userInfo" JSON in SharedPreferences. The callback stores the first
 * returned record in user, and showUserInfo fills the text views from it. The avatar is fetched
 * through Glide and cropped to a circle. Clicks are handled by id in onClick: most open
 * ShowFragmentActivity with an entity code, and logout asks for confirmation before clearing
 * session state.
 */
package com.rendara.fragment.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.aldedex.entity.EncryptionRequestEntity;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.entity.UserMemberNewEntity;
import com.aldedex.global.CookieCacheClearManager;
import com.aldedex.global.GlobalVariable;
import com.aldedex.global.MyGlobal;
import com.aldedex.login.ClassReceiveUserinfoLogin;
import com.aldedex.login.LoginAccountActivity;
import com.aldedex.main.ShowFragmentActivity;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;
import com.rendara.util.request.HttpJson;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;

import mvp.UserView;
import mvp.UserPresenter;

public class UserInfoFragment extends BaseFragment<UserPresenter> implements UserView {

    private TextView usernameTextView;
    private TextView wechatTextView;
    private TextView phoneTextView;
    private TextView emailTextView;
    private ImageView iconImageView;
    private Button nextButton;
    /**
     * Null until a successful response arrives; showUserInfo is only called after this is
     * assigned.
     */
    private UserMemberNewEntity.DataDTO user = null;

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        usernameTextView = (TextView) contentView.findViewById(R.id.account_05);
        wechatTextView = (TextView) contentView.findViewById(R.id.tv_wechat_05);
        phoneTextView = (TextView) contentView.findViewById(R.id.phone_05);
        emailTextView = (TextView) contentView.findViewById(R.id.tv_email_05);
        iconImageView = (ImageView) contentView.findViewById(R.id.iv_user_icon);

        // The fragment itself is the listener for every entry, so all clicks go through onClick
        // and are told apart by view id.
        contentView.findViewById(R.id.v_modify_photo_02).setOnClickListener(this);
        contentView.findViewById(R.id.v_modify_pass).setOnClickListener(this);
        contentView.findViewById(R.id.v_unsubscribe).setOnClickListener(this);
        contentView.findViewById(R.id.account_02).setOnClickListener(this);

        nextButton = (Button) contentView.findViewById(R.id.bt_next);
        // The bottom button starts the logout dialog; showUserInfo sets it visible once user data
        // is shown.
        nextButton.setOnClickListener(this);

        // Request user data
        showLoading();
        // Both request callbacks call hideLoading, so the loading state set just above ends on
        // success and on failure.
        requestUserInfo();
    }

    /**
     * Jump to login activity after logout
     */
    private void logout() {
        // Clear global jump URL
        MyGlobal.jumpURL = "";

        // Clear cookies
        CookieCacheClearManager cacheClearManager = new CookieCacheClearManager();
        // Cookies are cleared and the login flag is reset before the login screen starts, so the
        // new screen does not find the old session.
        cacheClearManager.clearCookieCache(getContext());

        // Mark as logged out
        SharedPreferencesUtils.putBoolean(getContext(), "login", false);

        // Navigate to login
        Intent intent = new Intent(getActivity(), LoginAccountActivity.class);
        // NEW_TASK together with CLEAR_TASK discards the current task's activities, so pressing
        // back on the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Convert regular Bitmap to circular Bitmap
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The output is a square whose side is the shorter edge; for a 200x100 image minValue is
        // 100.
        int minValue = Math.min(width, height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap targetBmp = Bitmap.createBitmap(minValue, minValue, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBmp);
        // Integer division sets the centre and radius; for 100 that is (50,50) with radius 50, and
        // for 101 it is still 50.
        canvas.drawCircle(minValue / 2, minValue / 2, minValue / 2, paint);
        // SRC_IN keeps the source pixels only where the circle was drawn, so everything outside
        // the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn at the origin, so a non-square image keeps only its top-left square,
        // for example the left 100x100 of a 200x100 image.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return targetBmp;
    }

    /**
     * Show logout confirmation dialog
     */
    private void showLogoutDialog() {
        // The dialog is cancelable, so tapping outside it or pressing back dismisses it without
        // logging out, the same as Cancel.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.Logout)
                .setMessage(R.string.LogoutDetail)
                .setPositiveButton(R.string.Logout, (dialogInterface, i) -> onLogoutConfirmed(dialogInterface, i))
                .setNegativeButton(R.string.cancel, (dialog, id) -> onLogoutCancelled(dialog, id))
                .setCancelable(true)
                .show();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        logout();
    }

    /**
     * Empty on purpose; the dialog dismisses itself after a button press, so nothing more is
     * needed.
     */
    private static void onLogoutCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Request user information from server
     */
    private void requestUserInfo() {
        String userInfoStr = SharedPreferencesUtils.getString2(getActivity(), "userInfo");
        // The cached login record supplies both the uid and the password used to sign this
        // request.
        ClassReceiveUserinfoLogin userInfo = JSON.parseObject(userInfoStr, ClassReceiveUserinfoLogin.class);

        String data = new HttpJson().put("uid", userInfo.getUid()).toJsonString();

        String passwordOrToken = userInfo.getPassword();
        // The uid, password and uid payload are wrapped together and serialised into the single
        // string sent as the request body.
        String pd = EncryptionRequestEntity.getJson(new EncryptionRequestEntity(userInfo.getUid(), passwordOrToken, data));

        QLog.info("请求参数：" + pd);

        RetrofitRequest.getInstance().getUserMemberNew(pd, new IabsRequestBack<UserMemberNewEntity>() {
            @Override
            public void onRequestSuccess(UserMemberNewEntity data) {
                super.onRequestSuccess(data);
                // Loading is hidden before the attachment check, so it is cleared even when the
                // result is then discarded.
                hideLoading();
                // The screen was left before the answer arrived: nothing is shown.
                if (!isAttachedContext()) {
                    return;
                }
                // The response counts as success only with status 0 and a non-empty list; only the
                // first record is used and any others are ignored.
                if (data.getStatus() == 0 && data.getData() != null && data.getData().size() > 0) {
                    user = data.getData().get(0);
                    showUserInfo();
                } else {
                    QLog.debug("用户信息请求失败：" + data.getMessage());
                    showToast(getString(R.string.user_info_reqiest_fail) + ":" + data.getMessage());
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                super.onRequestFail(code, msg);
                hideLoading();
                QLog.debug("用户信息请求出错：" + msg);
                // Both failure paths show the same localized prefix followed by the server or
                // transport message.
                showToast(getString(R.string.user_info_reqiest_fail) + ":" + msg);
            }
        });
    }

    /**
     * Display user information to UI
     */
    private void showUserInfo() {
        nextButton.setVisibility(View.VISIBLE);
        usernameTextView.setText(user.getUsername());
        // Any non-null openid, even an empty one, shows the bound label.
        wechatTextView.setText(user.getOpenid() != null
                ? getString(R.string.user_info_binding)
                : getString(R.string.user_info_unbinding));
        // A null phone is shown as an empty field rather than the text "null".
        phoneTextView.setText(user.getPhone() == null ? "" : user.getPhone());
        emailTextView.setText(user.getEmail() != null
                ? getString(R.string.user_info_binding)
                : getString(R.string.user_info_unbinding));

        // Load avatar image
        if (user.getHeadimgurl() != null) {
            // asBitmap with a SimpleTarget hands over the raw Bitmap so it can be cropped before
            // display; if there is no URL the current image stays.
            Glide.with(getContext()).load(user.getHeadimgurl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    iconImageView.setImageBitmap(toCircleBitmap(resource));
                }
            });
        }
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_info_f;
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first, and then this fragment's own routing by id.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.v_modify_photo_02) {
            // Photo and password entries both open entity 7; they differ only by the global
            // showViewCode (1 or 2), which is set before the jump.
            GlobalVariable.showViewCode = 1;
            jumpIntent(new ShowFragmentEntity(7));
        } else if (id == R.id.v_modify_pass) {
            GlobalVariable.showViewCode = 2;
            jumpIntent(new ShowFragmentEntity(7));
        } else if (id == R.id.v_unsubscribe) {
            // Nothing happens for this entry
        } else if (id == R.id.bt_next) {
            showLogoutDialog();
        } else if (id == R.id.account_02) {
            // The account entry opens entity 10.
            jumpIntent(new ShowFragmentEntity(10));
        }

    }

    /**
     * Jump to another activity with data
     */
    public void jumpIntent(ShowFragmentEntity fragmentEntity) {
        // The same Bundle and Intent as the account screen's jump, but with no try/catch, so an
        // exception here reaches the caller.
        Bundle bundle = new Bundle();
        bundle.putSerializable("type", fragmentEntity);
        Intent intent = new Intent(getActivity(), ShowFragmentActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }
}
