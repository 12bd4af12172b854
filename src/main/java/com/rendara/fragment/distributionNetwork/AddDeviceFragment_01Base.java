/*
 * Drives the visuals of the first add-device screen. setStepImage picks a frame animation from
 * deviceType and the step number, and hands the view to startFrameAnimation, which records its
 * drawable so that startAnimations and stopAnimations can run or halt all of them together.
 * startTimer lights progress row 0, then each timer tick goes through onStepTick, which posts the
 * next row index as message 1001 through messageHandler. requestPermission flips permissionGranted
 * and, on a grant, asks the presenter to set up Wi-Fi. deviceType must be set before setStepImage,
 * and messageHandler before startTimer; onDestroy stops the timer.
 */
package com.rendara.fragment.distributionNetwork;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldedex.base.BaseFragment;
import com.aldedex.cloud.R;
import com.rendara.util.MyPermissionUtils;
import com.rendara.util.QLog;

import app.devicesetup.AddDevicePresenter;
import app.devicesetup.AddDeviceView;
import app.util.CountdownThread;
import app.util.ErrorReporter;
import app.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of AddDeviceFragment_01, bound to AddDevicePresenter. It holds the device list, the
 * setup animations, the permission flag and the progress timer that posts message 1001. Its view
 * callbacks are empty.
 */
public class AddDeviceFragment_01Base extends BaseFragment<AddDevicePresenter> implements AddDeviceView {
    /**
     * Holds one of the type codes found in element 1 of deviceTypes; setStepImage branches on it.
     */
    public String deviceType;
    /**
     * Never assigned in this class; startTimer and onStepTick post message 1001 through it, so it
     * must be non-null before either runs.
     */
    public MessageHandler messageHandler;
    /**
     * Each entry pairs a display label (element 0, from string resources) with a type code;
     * initDeviceTypes fills it in the order 6, 8, 12, ac.
     */
    public List<String[]> deviceTypes = new ArrayList<>();
    /**
     * Grows by one entry per setStepImage call. Clear it before starting a new pass.
     */
    public final List<AnimationDrawable> animationDrawables = new ArrayList<>();
    /**
     * Written only by the callbacks in requestPermission: true on a grant, false on a denial.
     */
    public boolean permissionGranted = false;
    /**
     * Null whenever no timer runs; startTimer creates it and cancelTimer clears it.
     */
    private CountdownThread timer;

    /** Text, colour and icon of one row in the connection progress list. */
    public class TipItem {
        /**
         * A drawable resource id, not a drawable object; buildTipList passes mark_gray or
         * mark_gray_2.
         */
        public int tipIcon;
        public String tipText;
        /**
         * An already resolved colour value, not a resource id; buildTipList passes
         * getColorXml(R.color.black).
         */
        public int tipColor;

        public TipItem(String tipText, int tipColor, int tipIcon) {
            this.tipText = tipText;
            this.tipColor = tipColor;
            this.tipIcon = tipIcon;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_dev_f_01;
    }

    @Override
    protected AddDevicePresenter createPresenter() {
        return new AddDevicePresenter(this);
    }

    /**
     * The view's drawable must be an AnimationDrawable, or the cast throws. The translate
     * animation has zero offsets and repeats every 1000 ms without end. Each drawable is kept for
     * startAnimations and stopAnimations.
     */
    private void startFrameAnimation(ImageView imageView) {
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();

        // Makes the frame list loop; a one-shot drawable would play once and stop on its last
        // frame.
        frameAnimation.setOneShot(false);

        // All four offsets are 0 relative to the view's own size, so the view is animated in place
        // without moving.
        Animation movementAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0);

        movementAnimation.setDuration(1000);

        movementAnimation.setRepeatCount(TranslateAnimation.INFINITE);

        imageView.startAnimation(movementAnimation);

        // The frame animation is not started here; startAnimations starts every recorded drawable
        // together.
        animationDrawables.add(frameAnimation);
    }

    /**
     * Does nothing when no timer is running. Setting it to null lets startTimer create a new
     * timer.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running timer when the fragment is destroyed, so a run never outlives the
        // fragment.
        cancelTimer();
    }

    // Every third tick advances the progress list by one row, counting down from 6.
    private void onStepTick(int step, boolean keepGoing) {
        // keepGoing false ends the run: the timer is cancelled and cleared, so a later startTimer
        // can begin a fresh one.
        if (keepGoing) {
            // Ticks that are not multiples of 3 post nothing; for example, steps 4 and 5 post
            // nothing, so the last posted row stays 5 until step 6 posts 4.
            if (step % 3 == 0) {
                // Example: step 3 posts 6 - 1 = row 5, and step 15 posts 6 - 5 = row 1. The row
                // stays within 0..6 only for steps 0 to 18.
                messageHandler.sendInt(1001, "code", 6 - (step/3));
            }
        } else cancelTimer();
    }

    /**
     * Element 1 is "6", "8", "12" or "ac", the value setStepImage matches. This appends, so call
     * it only once.
     */
    public void initDeviceTypes() {
        // getString needs the fragment to be attached to its host, so this cannot run before
        // attachment.
        deviceTypes.add(new String[]{getString(R.string.add_device_list_1), "6"});
        deviceTypes.add(new String[]{getString(R.string.add_device_list_2), "8"});
        deviceTypes.add(new String[]{getString(R.string.add_device_list_3), "12"});
        deviceTypes.add(new String[]{getString(R.string.add_device_list_4), "ac"});
    }

    /**
     * Clears and refills the given list in place, then returns that same list, so an adapter over
     * it stays bound. It builds seven rows, indices 0..6 as used by message 1001. The last row
     * starts with its own gray mark.
     */
    public List<TipItem> buildTipList(List<TipItem> list) {
        // Clearing first means a repeated call still yields exactly seven rows rather than
        // fourteen.
        list.clear();
        // Resolved once and shared by all seven rows, so every row starts in the same colour.
        int blackColor = getColorXml(R.color.black);
        list.add(new TipItem(getString(R.string.add_connect_tips_1), blackColor, R.drawable.mark_gray));
        list.add(new TipItem(getString(R.string.add_connect_tips_2), blackColor, R.drawable.mark_gray));
        list.add(new TipItem(getString(R.string.add_connect_tips_3), blackColor, R.drawable.mark_gray));
        list.add(new TipItem(getString(R.string.add_connect_tips_4), blackColor, R.drawable.mark_gray));
        list.add(new TipItem(getString(R.string.add_connect_tips_5), blackColor, R.drawable.mark_gray));
        list.add(new TipItem(getString(R.string.add_connect_tips_6), blackColor, R.drawable.mark_gray));
        list.add(new TipItem(getString(R.string.add_connect_tips_7), blackColor, R.drawable.mark_gray_2));
        return list;
    }

    /**
     * The callback may arrive later. Until a grant, permissionGranted is false and tapping a
     * device row only requests the permission again.
     */
    public void requestPermission() {
        try {
            MyPermissionUtils.getInstance().requestWifiStatePermission(getActivity(), new MyPermissionUtils.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The flag is set before presenter.initWifi runs, so anything that reads it
                    // during that call already sees true.
                    permissionGranted = true;
                    presenter.initWifi();
                }

                @Override
                public void onDenied() {
                    permissionGranted = false;
                }
            });
        } catch (Exception e) {
            // A failure inside the request call is only reported; permissionGranted keeps its
            // earlier value and initWifi is not called.
            new ErrorReporter<>("获取iFile权限 出错：", e);
        }
    }

    /**
     * deviceType must be set, or equals throws. Only "ac" rewrites the step title. For the key
     * devices, step 3 reuses the step-2 drawable and step 4 shows the step-3 one. An unmatched
     * type leaves the layout's drawable, which must still be an AnimationDrawable.
     */
    public void setStepImage(ImageView view, TextView textTips, int step) {
        // Example: deviceType "8" with step 3 sets animation_add_dev_2_8, the same drawable as
        // step 2; "ac" with step 3 sets the text add_device_ac_step_3 and the drawable
        // animation_add_dev_3_ac. A step outside 1..4 changes nothing here but still reaches
        // startFrameAnimation.
        switch (step) {
            case 1:
                if (deviceType.equals("6")) {
                    view.setImageResource(R.drawable.animation_add_dev_1_6);
                } else if (deviceType.equals("8")) {
                    view.setImageResource(R.drawable.animation_add_dev_1_8);
                } else if (deviceType.equals("12")) {
                    view.setImageResource(R.drawable.animation_add_dev_1_12);
                } else if (deviceType.equals("ac")) {
                    textTips.setText(getString(R.string.add_device_ac_step_1));
                    view.setImageResource(R.drawable.animation_add_dev_1_ac);
                }
                break;
            case 2:
                if (deviceType.equals("6")) {
                    view.setImageResource(R.drawable.animation_add_dev_2_6);
                } else if (deviceType.equals("8")) {
                    view.setImageResource(R.drawable.animation_add_dev_2_8);
                } else if (deviceType.equals("12")) {
                    view.setImageResource(R.drawable.animation_add_dev_2_12);
                } else if (deviceType.equals("ac")) {
                    textTips.setText(getString(R.string.add_device_ac_step_2));
                    view.setImageResource(R.drawable.animation_add_dev_2_ac);
                }
                break;
            case 3:
                if (deviceType.equals("6")) {
                    view.setImageResource(R.drawable.animation_add_dev_2_6);
                } else if (deviceType.equals("8")) {
                    view.setImageResource(R.drawable.animation_add_dev_2_8);
                } else if (deviceType.equals("12")) {
                    view.setImageResource(R.drawable.animation_add_dev_2_12);
                } else if (deviceType.equals("ac")) {
                    textTips.setText(getString(R.string.add_device_ac_step_3));
                    view.setImageResource(R.drawable.animation_add_dev_3_ac);
                }
                break;
            case 4:
                if (deviceType.equals("6")) {
                    view.setImageResource(R.drawable.animation_add_dev_3_6);
                } else if (deviceType.equals("8")) {
                    view.setImageResource(R.drawable.animation_add_dev_3_8);
                } else if (deviceType.equals("12")) {
                    view.setImageResource(R.drawable.animation_add_dev_3_12);
                } else if (deviceType.equals("ac")) {
                    textTips.setText(getString(R.string.add_device_ac_step_4));
                    view.setImageResource(R.drawable.animation_add_dev_4_ac);
                }
                break;
        }
        // Runs after every branch, including an unmatched step or type, so the view's current
        // drawable is recorded whichever case ran.
        startFrameAnimation(view);
    }

    public void startAnimations() {
        // Starts every drawable recorded by startFrameAnimation; with an empty list it only logs
        // the size 0.
        QLog.info("animationDrawableList  " + animationDrawables.size());
        for (AnimationDrawable animationDrawable : animationDrawables) {
            animationDrawable.start();
        }
    }

    public void stopAnimations() {
        QLog.info("animationDrawableList  " + animationDrawables.size());
        // Stops each recorded drawable but leaves it in the list, so a later startAnimations can
        // run it again.
        for (AnimationDrawable animationDrawable : animationDrawables) {
            animationDrawable.stop();
        }
    }

    /**
     * This and the other empty AddDeviceView callbacks below do nothing in this class and change
     * none of its state.
     */
    @Override
    public void showWifiConnected() {

    }

    @Override
    public void showConnectResult(boolean ok) {

    }

    /**
     * Only one timer runs at a time, and a call while it runs does nothing. Row 0 is lit
     * immediately, before the first tick, so messageHandler must already exist.
     */
    public void startTimer() {
        if (timer != null) return;
        messageHandler.sendInt(1001, "code", 0);
        // Each tick reaches onStepTick with its step and a keep-going flag; the timer object is
        // kept so that cancelTimer can stop it.
        timer = new CountdownThread(18, (step, keepGoing) -> onStepTick(step, keepGoing));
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
    public void showCountdown(int remainingSeconds) {

    }

    /**
     * Empty, like setupViews below; no view lookups happen in this class.
     */
    @Override
    protected void initView(View root, Bundle savedInstanceState) {

    }

    @Override
    public void showWifiName(String ssid) {

    }

    @Override
    public void showLoadingPage() {

    }

    public void setupViews() {

    }
}
