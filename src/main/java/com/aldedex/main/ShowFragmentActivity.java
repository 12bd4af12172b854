/*
 * Hosts exactly one screen, which is chosen by the integer type of a serialized ShowFragmentEntity
 * passed under the intent extra "type". onCreate first applies a colour theme read from the "sty"
 * preference, inflates the layout, then sets the title and adds the matching fragment in a single
 * transaction. Fragments call back through IFragmentToActivityListener to show or hide the title
 * bar, close the activity, or ask for the unknown-sources install setting. The back key and back
 * arrow go to the hosted fragment only for type 9; on every other screen they finish the activity.
 */
package com.aldedex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.aldedex.base.BaseFragment;
import com.aldedex.base.IFragmentToActivityListener;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.GlobalVariable;
import com.rendara.fragment.SmartLinkFragment;
import com.rendara.fragment.logging.LoggingFragment;
import com.rendara.fragment.record.RecordFragment;
import com.rendara.fragment.update.HistoricalVersionFragment;
import com.rendara.fragment.update.InstallApkFragment;
import com.rendara.fragment.update.UpdateApkFragment;
import com.rendara.fragment.user.UserClassifiedFragment;
import com.rendara.fragment.user.UserInfoFragment;
import com.rendara.fragment.user.UserUnsubscribeFragment;
import com.rendara.fragment.voice.VoiceFragment;
import com.rendara.fragment.webview.WebViewFragment;
import com.rendara.util.QLog;
import com.rendara.util.SharedPreferencesUtils;

import mvp.UserPresenter;

public class ShowFragmentActivity extends FragmentActivity implements IFragmentToActivityListener {
    /**
     * Registered during onCreate, as the activity result API requires before the activity starts;
     * the result code is only logged.
     */
    private ActivityResultLauncher<Intent> launcher; // 申请安装 未知应用来源权限
    private FrameLayout fl_view;
    private RelativeLayout rl_tab;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Set only for type 9; it stays null otherwise, which makes onBackPressed finish the activity.
     */
    private BaseFragment fragment;
    private ShowFragmentEntity entity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values "0", "1" and "2" map to grey, red and cyan; any other value, including a missing
        // one, falls back to green.
        String style = SharedPreferencesUtils.getString2(this, "sty");
        if (style.equals("0")) {
            QLog.info("  使用黑色");
            // The theme is set before setContentView so that the inflated views use it.
            this.setTheme(R.style.MyTheme_grey);
        } else if (style.equals("1")) {
            QLog.info("  使用红色");
            this.setTheme(R.style.MyTheme_red);
        } else if (style.equals("2")) {
            QLog.info("  使用绿色");
            this.setTheme(R.style.MyTheme_cyan);
        } else {
            QLog.info("  使用青色");
            this.setTheme(R.style.MyTheme_green);
        }

        setContentView(R.layout.show_frgament_b);
        // initView needs the layout in place before its findViewById calls, and initObject, which
        // it calls, needs the intent extra.
        initView();
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            QLog.info("权限界面回调到此界面" + result.getResultCode());
        });
    }

    @Override
    public void onSetVisibility(int visibility) {
        // The value is applied unchanged to the title bar, so passing View.GONE hides it
        // completely.
        rl_tab.setVisibility(visibility);
    }

    @Override
    public void onCloseFragment() {
        QLog.debug("  onCloseFragment  ");
        finish();
    }

    // 回调 typeCode 操作的类型
    @Override
    public void onOperateCode(int typeCode) {
        // Code 1001 is the only code handled; any other code is ignored.
        if (typeCode == 1001) {
            QLog.debug("安装未知应用来源的权限 没有开启");
            // Below API 23 the request is skipped and nothing is shown.
            if (Build.VERSION.SDK_INT >= 23) {
                // The package URI opens the settings page for this app rather than the general
                // list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + this.getPackageName()));
                launcher.launch(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* 初始化UI控件 */
    private void initView() {
        rl_tab = findViewById(R.id.rl_tab);
        iv_back = findViewById(R.id.iv_back);
        // The arrow reuses onBackPressed so that it follows the same fragment-or-finish routing as
        // the system back key.
        iv_back.setOnClickListener(view -> onBackPressed());
        tv_title = findViewById(R.id.tv_title);

        fl_view = findViewById(R.id.fl_view);
        initObject();
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.setBack();
        } else {
            finish();
        }
    }

    private void initObject() {
        // The extra must be present, because a null entity throws at getType; a type outside 0 to
        // 10 adds no fragment and leaves the title unchanged.
        entity = (ShowFragmentEntity) getIntent().getSerializableExtra("type");
        QLog.warn("------------------------------ " + entity.getType());
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (entity.getType() == 0) {
            tv_title.setText(getString(R.string.bottom_text_record_setting));
            // Types 0 and 2 reuse shared instances from getInstance, while the other types create
            // a new fragment each time.
            beginTransaction.add(fl_view.getId(), VoiceFragment.getInstance());
        } else if (entity.getType() == 1) {
            tv_title.setText(getString(R.string.smartLink_title));
            beginTransaction.add(fl_view.getId(), new SmartLinkFragment());
        } else if (entity.getType() == 2) {
            tv_title.setText(getString(R.string.bottom_text_record));
            beginTransaction.add(fl_view.getId(), RecordFragment.getInstance());
        } else if (entity.getType() == 3) {
            tv_title.setText(getString(R.string.bottom_text_log));
            beginTransaction.add(fl_view.getId(), new LoggingFragment());
        } else if (entity.getType() == 4) {
            tv_title.setText(getString(R.string.update_version));
            beginTransaction.add(fl_view.getId(), new UpdateApkFragment());
        } else if (entity.getType() == 5) {
            tv_title.setText(getString(R.string.update_history_version));
            beginTransaction.add(fl_view.getId(), new HistoricalVersionFragment());
        } else if (entity.getType() == 6) {
            tv_title.setText(getString(R.string.user_info_title));
            beginTransaction.add(fl_view.getId(), new UserInfoFragment());
        } else if (entity.getType() == 7) {
            // A showViewCode of 1 gives the phone-change title; any other value gives the
            // password-change title, over the same web view fragment.
            String title = GlobalVariable.showViewCode == 1 ? getString(R.string.user_info_modify_phone) : getString(R.string.user_info_modify_psd);
            tv_title.setText(title);
            beginTransaction.add(fl_view.getId(), new WebViewFragment());
        } else if (entity.getType() == 8) {
            tv_title.setText(getString(R.string.unsubscribe_account_cancellation));
            beginTransaction.add(fl_view.getId(), new UserUnsubscribeFragment());
        } else if (entity.getType() == 9) {
            tv_title.setText(getString(R.string.install_title));
            BaseFragment<UserPresenter> installApkFragment = new InstallApkFragment();
            // Only the install fragment is handed this activity through setPresenter, and only it
            // takes the back key.
            installApkFragment.setPresenter(this);
            fragment = installApkFragment;
            beginTransaction.add(fl_view.getId(), installApkFragment);
        } else if (entity.getType() == 10) {
            tv_title.setText(getString(R.string.user_info_title_classified));
            beginTransaction.add(fl_view.getId(), new UserClassifiedFragment());
        }
        // One commit covers whichever branch ran; when no type matched, the commit is empty.
        beginTransaction.commit();
    }
}
