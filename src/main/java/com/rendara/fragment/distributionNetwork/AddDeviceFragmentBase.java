/*
 * Base fragment for adding a device, linking the add_device_f layout to a DeviceWifiSetupPresenter
 * that is created with this fragment as its view. initDeviceTypes fills label and value pairs.
 * Once deviceType is set, setStepImage picks a step drawable, starts its looping animation setup
 * and collects the drawable. startAnimations and stopAnimations act on everything collected so
 * far. checkPermission requests the Wi-Fi state permission and starts the presenter's Wi-Fi setup
 * only on a grant.
 */
package com.rendara.fragment.distributionNetwork;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.rendara.util.MyPermissionUtils;
import com.rendara.util.QLog;

import app.devicesetup.AddDeviceView;
import app.devicesetup.DeviceWifiSetupPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Add-device fragment bound to DeviceWifiSetupPresenter and the add_device_f layout. Apart from
 * device types, permission and step images, every view callback here is empty.
 */
public class AddDeviceFragmentBase extends BaseFragment<DeviceWifiSetupPresenter> implements AddDeviceView {
    /**
     * Matched against the value element of deviceTypes entries, e.g. 8 for the 8-key entry.
     */
    public String deviceType;
    /**
     * Each entry is a two-element array of display label then value, e.g. the 12-key entry holds
     * value 12.
     */
    public List<String[]> deviceTypes = new ArrayList<>();
    /**
     * Never cleared: each setStepImage call appends one entry, even for the same ImageView, and
     * startAnimations starts every entry.
     */
    public final List<AnimationDrawable> animationDrawables = new ArrayList<>();
    public boolean permissionGranted = false;

    @Override
    protected int getLayoutId() {
        return R.layout.add_device_f;
    }

    /**
     * The ImageView must already hold an AnimationDrawable, or the cast throws. Its frames loop.
     * The translate animation moves zero on both axes and repeats every 1000 ms without end. The
     * drawable is kept so startAnimations and stopAnimations can reach it.
     */
    private void startFrameAnimation(ImageView imageView) {
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
        // Nothing here starts the frames; startAnimations does.
        frameAnimation.setOneShot(false);

        Animation movementAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0);
        movementAnimation.setDuration(1000);
        movementAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        // startAnimation replaces any view animation the ImageView already had.
        imageView.startAnimation(movementAnimation);
        animationDrawables.add(frameAnimation);
    }

    @Override
    public void showWifiConnected() {

    }

    @Override
    public void showConnectResult(boolean ok) {

    }

    @Override
    public void showConfigPage() {

    }

    @Override
    public void showWaitPage() {

    }

    @Override
    public void showSuccessPage() {

    }

    @Override
    public void showStatus(int status, int type, String data) {

    }

    @Override
    public void showSearchPage() {

    }

    @Override
    public void showWifiInputPage() {

    }

    @Override
    protected DeviceWifiSetupPresenter createPresenter() {
        // The presenter receives this fragment as its AddDeviceView, so its view calls land on the
        // callbacks in this class.
        return new DeviceWifiSetupPresenter(this);
    }

    @Override
    public void showCountdown(int remainingSeconds) {

    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {

    }

    @Override
    public void showWifiName(String ssid) {

    }

    @Override
    public void showLoadingPage() {

    }

    /**
     * This appends, so calling it twice duplicates the entries. Element 1 is the value
     * setStepImage matches.
     */
    public void initDeviceTypes() {
        deviceTypes.add(new String[]{"6键设备", "6"});
        deviceTypes.add(new String[]{"8键设备", "8"});
        deviceTypes.add(new String[]{"12键设备", "12"});
    }

    /**
     * permissionGranted stays false until the grant arrives. Only a grant starts
     * presenter.initWifi.
     */
    public void checkPermission() {
        MyPermissionUtils.getInstance().requestWifiStatePermission(getActivity(), new MyPermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                permissionGranted = true;
                presenter.initWifi();
            }

            @Override
            public void onDenied() {
                permissionGranted = false;
            }
        });
    }

    /**
     * Every device type gets the same _6 drawables, and only steps 1 to 3 set one. For any other
     * step or type, the drawable already in the view is animated as is. deviceType must be
     * non-null, or equals throws.
     */
    public void setStepImage(ImageView imageView, int step) {
        // For example, deviceType 8 with step 2 sets animation_add_dev_2_6, and the call below
        // then animates it.
        switch (step) {
            case 1:
                if (deviceType.equals("6")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_1_6);
                } else if (deviceType.equals("8")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_1_6);
                } else if (deviceType.equals("12")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_1_6);
                }
                break;
            case 2:
                if (deviceType.equals("6")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_2_6);
                } else if (deviceType.equals("8")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_2_6);
                } else if (deviceType.equals("12")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_2_6);
                }
                break;
            case 3:
                if (deviceType.equals("6")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_3_6);
                } else if (deviceType.equals("8")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_3_6);
                } else if (deviceType.equals("12")) {
                    imageView.setImageResource(R.drawable.animation_add_dev_3_6);
                }
                break;
        }
        startFrameAnimation(imageView);
    }

    /**
     * Starts only the drawables collected by setStepImage. With an empty list nothing runs.
     */
    public void startAnimations() {
        QLog.info("animationDrawableList  " + animationDrawables.size());
        for (AnimationDrawable animationDrawable : animationDrawables) {
            animationDrawable.start();
        }
    }

    public void stopAnimations() {
        QLog.info("animationDrawableList  " + animationDrawables.size());
        // Stopping keeps the list, so a later startAnimations restarts the same drawables.
        for (AnimationDrawable animationDrawable : animationDrawables) {
            animationDrawable.stop();
        }
    }
}
