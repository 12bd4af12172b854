/*
 * Shows a screen with one clickable account entry. A click wraps a ShowFragmentEntity built with 8
 * into a Bundle under the key "type" and starts ShowFragmentActivity with it. Any exception thrown
 * while building or starting that Intent goes to ErrorReporter and does not propagate.
 */
package com.rendara.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aldedex.base.BaseFragment;
import com.aldedex.base.BasePresenter;
import com.aldedex.cloud.R;
import com.aldedex.entity.ShowFragmentEntity;
import com.aldedex.main.ShowFragmentActivity;

import app.util.ErrorReporter;

public class UserClassifiedFragment extends BaseFragment {

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        contentView.findViewById(R.id.account_02).setOnClickListener(v -> onAccountClick(v));
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is created for this screen.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_classified_f;
    }

    private void onAccountClick(View v) {
        jumpIntent(new ShowFragmentEntity(8));
    }

    /**
     * 在使用Fragment的Activity之间传递数据
     */
    public void jumpIntent(ShowFragmentEntity fragmentEntity){
        // If the fragment is detached, getActivity() returns null and the NullPointerException
        // lands in this catch instead of crashing the click handler.
        try {
            Bundle bundle=new Bundle();
            bundle.putSerializable("type", fragmentEntity);
            Intent intent = new Intent(getActivity(), ShowFragmentActivity.class);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }catch (Exception e){
            new ErrorReporter<>(e);
        }
    }
}
