/*
 * Hosts the first add-device fragment inside fl_view and hands navigation to it. The back icon and
 * the system back key both go to the fragment. The fragment ends the screen by calling
 * onCloseFragment through the listener interface. A fragment the system restored is reused, and a
 * new one is added with a transaction only on a fresh start.
 */
package com.aldedex.main;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldedex.base.IFragmentToActivityListener;
import com.aldedex.cloud.R;
import com.rendara.fragment.distributionNetwork.AddDeviceFragment_01;

public class DistributionNetworkActivity extends FragmentActivity implements IFragmentToActivityListener {
    private ImageView iv_back;
    private TextView tv_title;
    private FrameLayout fl_view;
    private AddDeviceFragment_01 fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_frgament_a);
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(view -> {
            if(fragment != null){
                fragment.setBack();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        fl_view = (FrameLayout) findViewById(R.id.fl_view);
        tv_title.setText(getString(R.string.add_title));
        // After a rotation or a restore the system has already put the old fragment back in fl_view.
        fragment = (AddDeviceFragment_01) getSupportFragmentManager().findFragmentById(R.id.fl_view);
        boolean restored = fragment != null;
        if (!restored) fragment = new AddDeviceFragment_01();
        // Set before the fragment's view is made, so its callbacks reach this activity from the
        // start.
        fragment.setPresenter(this);
        // Adding again after a restore would stack a second fragment over the one already in
        // fl_view.
        if (!restored) initObject();
    }

    private void initObject() {
        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(fl_view.getId(),fragment);
        transaction.commit();
    }

    @Override
    public void onCloseFragment() {
        finish();
    }

    @Override
    public void onOperateCode(int _code) {

    }

    @Override
    public void onSetVisibility(int _visibitlity) {

    }

    /**
     * super is never called, so the back key alone does not close the activity; leaving depends on
     * the fragment reaching onCloseFragment.
     */
    @Override
    public void onBackPressed() {
        if(fragment != null){
            fragment.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
