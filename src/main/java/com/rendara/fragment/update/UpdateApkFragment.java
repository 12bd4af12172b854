/*
 * Shows the app's label and version, with rows that open the release history or start an update
 * check. The history row starts ShowFragmentActivity with a ShowFragmentEntity, and the update row
 * hands off to ApkUpdateUtils. Tapping the icon eight times toggles MyGlobal.isDebugUpdate between
 * the test and the normal update flow. The new-version badge is shown only if MyGlobal.updateApk
 * is set when the view is built.
 */
package com.rendara.fragment.update;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.global.MyGlobal;
import com.aldedex.main.ShowFragmentActivity;
import com.aldedex.mode.ApkUpdateUtils;

import mvp.UserPresenter;
import mvp.UserView;

/**
 * 检查跟新fragment
 */
public class UpdateApkFragment extends BaseFragment<UserPresenter> implements UserView {

    /**
     * Counts icon taps since the last toggle. It is held per fragment instance, so a new fragment
     * starts again at 0.
     */
    private int clickCount = 0;

    private void toggleDebugUpdate() {
        clickCount++;
        // Taps 1 to 7 do nothing. The 8th flips the global flag, shows which flow is now in use
        // and resets the count, so it takes 8 more taps to flip back.
        if (clickCount >= 8) {
            MyGlobal.isDebugUpdate = !MyGlobal.isDebugUpdate;
            clickCount = 0;
            if (MyGlobal.isDebugUpdate) {
                showToast("使用测试路径测试升级：http://192.168.31.2:8081/download/SaveKeyCloud_1.1.26_28.apk");
            } else {
                showToast("切换为正式环境升级流程");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_apk_f;
    }

    @Override
    protected void initView(View v, Bundle bundle) {
        v.findViewById(R.id.iv_icon).setOnClickListener(this);
        v.findViewById(R.id.ll_01).setOnClickListener(this);
        v.findViewById(R.id.ll_02).setOnClickListener(this);
        PackageManager packageManager = getActivity().getPackageManager();
        // The name comes from the application info label, so it follows the app's declared label
        // and is not a fixed string.
        String label = getActivity().getApplicationInfo().loadLabel(packageManager).toString();
        ((TextView) v.findViewById(R.id.tv_app_name)).setText(label);
        ((TextView) v.findViewById(R.id.tv_version_code)).setText("Version V" + MyGlobal.getAppVersionName(getContext()));
        ImageView iv = v.findViewById(R.id.iv_update_apk);
        if (MyGlobal.updateApk) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转
     */
    public void jumpIntent(ShowFragmentEntity sfe) {
        Bundle bundle = new Bundle();
        // The entity is stored as a Serializable under the key type for the started activity.
        bundle.putSerializable("type", sfe);
        Intent intent = new Intent(getActivity(), ShowFragmentActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    @Override
    protected UserPresenter createPresenter() {
        return new UserPresenter(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.ll_01) {
            //历史版本提示页面
            jumpIntent(new ShowFragmentEntity(5));
        } else if (view.getId() == R.id.ll_02) {
            //请求升级
            ApkUpdateUtils mUpdateUtils = new ApkUpdateUtils(getContext());
            // Every tap builds a new ApkUpdateUtils, so no state is kept between update checks on
            // this screen.
            mUpdateUtils.requestUpdate(false,null);
        } else if (view.getId() == R.id.iv_icon) {
            toggleDebugUpdate();
        }
    }
}
