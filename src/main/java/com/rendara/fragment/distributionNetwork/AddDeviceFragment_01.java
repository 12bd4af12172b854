/*
 * Runs a device-adding wizard on one screen by showing one of five sections at a time: device type
 * list, four-step panel, scan countdown, Wi-Fi credential input and a progress list. The inherited
 * presenter moves the wizard forward by calling the show methods. User actions go back to it
 * through onNextStep or onWifiCredentialsSet. Progress arrives as message 1001 on messageHandler
 * and is handled in onWhat, which highlights the progress row at the given code. The final row 6
 * is sent only after both status 2 (showStatus) and code 5 (onWhat) have arrived, in either order.
 */
package com.rendara.fragment.distributionNetwork;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldedex.cloud.R;
import com.aldedex.mode.MultiLanguageUtils;
import com.aldedex.mode.share.ItemViewHolder;
import com.aldedex.mode.share.ShareAdapter;
import com.rendara.util.QLog;
import com.rendara.util.wifi.WifiApiUtils;

import app.util.ErrorReporter;
import app.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceFragment_01 extends AddDeviceFragment_01Base {
    /**
     * Rows of the progress list. onWhat uses the message code as an index into this list, and
     * while it is empty every progress message is ignored.
     */
    private List<TipItem> tipItems = new ArrayList<>();
    private ListView deviceList;
    private LinearLayout deviceLayout, panelLayout, scanLayout, wifiLayout, stateLayout;
    private ListView stateList;
    /**
     * Created on the first showWifiConnected call; later calls only notify it.
     */
    private ShareAdapter stateAdapter = null;
    private ImageView panelImage1, panelImage2, panelImage3, panelImage4;
    private TextView panelTitle1, panelTitle2, panelTitle3, panelTitle4;
    private ImageView scanImage, scanIcon;
    private TextView scanText, scanTipText, nextButton;
    private EditText ssidInput, passwordInput;
    private ImageView passwordToggle;
    /**
     * chineseLocale is set in initView and only chooses the spacer weight in progress rows.
     */
    private boolean passwordVisible = false, chineseLocale = true;
    /**
     * Last code handled by onWhat; showStatus checks it to see whether step 5 is already shown.
     */
    private int currentCode = 0;
    /**
     * Set once status 2 arrives, so a later code 5 in onWhat can go straight on to code 6.
     */
    private boolean step5Ready = false;

    /**
     * Loads the rotate animation and gives it a linear interpolator so the scan image spins at
     * constant speed; passing false detaches it.
     */
    private void setScanAnimation(boolean onOff) {
        if (onOff) {
            Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.img_animation);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            scanImage.setAnimation(rotateAnimation);
        } else {
            scanImage.setAnimation(null);
        }
    }

    /**
     * Follows one of three paths. Without permission it requests permission again. With Wi-Fi off
     * it shows a toast and switches Wi-Fi on, and the user must tap again. Otherwise it stores
     * column 1 of the tapped deviceTypes row as deviceType and advances.
     */
    private void onDeviceItemClick(AdapterView parent, View view, int position, long id) {
        if (permissionGranted) {
            if (WifiApiUtils.getInstance().isWifiEnabled()) {
                deviceType = deviceTypes.get(position)[1];
                presenter.onNextStep();
            } else {
                showToast(getString(R.string.add_wifi_is_open));
                WifiApiUtils.getInstance().openWifi();
            }
        } else {
            requestPermission();
        }
    }

    /**
     * Builds one progress row from tipItems at bind time, so it follows the list that
     * showWifiConnected installed.
     */
    private ItemViewHolder createStateViewHolder() {
        return new ItemViewHolder() {
            private View proportionView;
            private ImageView tipIcon;
            private TextView tipText;

            @Override
            public void initView(View view) {
                proportionView = view.findViewById(R.id.view_proportion);
                tipIcon = view.findViewById(R.id.iv_01);
                tipText = view.findViewById(R.id.tv_info_01);
            }

            @Override
            public void setData(int position) {
                // With width 0, the weight sets the spacer share: 0.6 for the Chinese locale and
                // 0.4 otherwise.
                if (chineseLocale) {
                    LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.6f);
                    proportionView.setLayoutParams(leftParams);
                } else {
                    LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.4f);
                    proportionView.setLayoutParams(leftParams);
                }

                tipIcon.setImageResource(tipItems.get(position).tipIcon);
                tipText.setText(tipItems.get(position).tipText);
                tipText.setTextColor(tipItems.get(position).tipColor);
            }
        };
    }

    /**
     * Hides the button and the Wi-Fi input and shows the progress list, rebuilding tipItems from
     * buildTipList. Only the first call creates and attaches the adapter.
     */
    @Override
    public void showWifiConnected() {
        try {
            nextButton.setVisibility(View.GONE);
            tipItems = buildTipList(tipItems);
            wifiLayout.setVisibility(View.GONE);
            stateLayout.setVisibility(View.VISIBLE);
            if (stateAdapter == null) {
                QLog.info("开始加载list");
                // The factory lambda gives each list row its own view holder.
                stateAdapter = new ShareAdapter(getActivity(), () -> createStateViewHolder(), R.layout.add_device_f_5_item, tipItems);
                stateList.setAdapter(stateAdapter);
            } else {
                stateAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            new ErrorReporter<>("onUI5 出错：", e).toast(getString(R.string.add_init_err));
        }
    }

    /**
     * Keeps the timer running only while the connection attempt reports success.
     */
    @Override
    public void showConnectResult(boolean ok) {
        if (ok) startTimer();
        else cancelTimer();
    }

    /**
     * Ends this fragment through the listener instead of showing a page here.
     */
    @Override
    public void showConfigPage() {
        listener.onCloseFragment();
    }

    /**
     * Shows the scan-failed state: a static icon, the spinner hidden and stopped, failure texts,
     * and the next button back so the user can call onNextStep again.
     */
    @Override
    public void showWaitPage() {
        try {
            scanIcon.setImageResource(R.drawable.add_dev_nothing);
            scanImage.setVisibility(View.GONE);
            setScanAnimation(false);
            scanText.setText(getString(R.string.add_scanning_fail));
            scanTipText.setText(getString(R.string.add_scanning_fail_tips_1));
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.add_tips_button_2));
        } catch (Exception e) {
            new ErrorReporter<>("onUI3 出错：", e).toast(getString(R.string.add_init_err));
        }
    }

    /**
     * Stops the spinner and timer, hides the progress and scan sections, and opens the Wi-Fi input
     * with the next button.
     */
    @Override
    public void showSuccessPage() {
        try {
            setScanAnimation(false);
            cancelTimer();
            stateLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.add_tips_button_1));
        } catch (Exception e) {
            new ErrorReporter<>("onUI4 出错：", e).toast(getString(R.string.add_init_err));
        }
    }

    /**
     * Status 1 shows the button and stops the timer. Status 2 marks step5Ready and, if code 5 was
     * already handled, sends code 6 now. Other status values do nothing here.
     */
    @Override
    public void showStatus(int status, int type, String message) {
        if (status == 1) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(getString(R.string.add_tips_button_5));
            cancelTimer();
        } else if (status == 2) {
            step5Ready = true;
            if (currentCode == 5) {
                messageHandler.sendInt(1001, "code", 6);
            }
        }
    }

    /**
     * Swaps the device list for the four-step panel. The shared animationDrawables list is emptied
     * before the four panels are set and started.
     */
    @Override
    public void showSearchPage() {
        try {
            deviceLayout.setVisibility(View.GONE);
            panelLayout.setVisibility(View.VISIBLE);
            animationDrawables.clear();
            setStepImage(panelImage1, panelTitle1, 1);
            setStepImage(panelImage2, panelTitle2, 2);
            setStepImage(panelImage3, panelTitle3, 3);
            setStepImage(panelImage4, panelTitle4, 4);
            startAnimations();
            nextButton.setVisibility(View.GONE);
        } catch (Exception e) {
            new ErrorReporter<>("onUI1 出错：", e).toast(getString(R.string.add_init_err));
        }
    }

    /**
     * Forwards the credentials only when both name and password are non-empty. For example, an
     * empty password gives a toast and brings back the next button that onClick hid.
     */
    @Override
    public void showWifiInputPage() {
        String wifiName = ssidInput.getText().toString();
        String wifiPassword = passwordInput.getText().toString();
        if (!wifiName.isEmpty() && !wifiPassword.isEmpty()) {
            presenter.onWifiCredentialsSet(wifiName, wifiPassword);
        } else {
            showToast(getString(R.string.add_wifi_tips_1));
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the remaining seconds into the add_scanning format string.
     */
    @Override
    public void showCountdown(int remainingSeconds) {
        scanText.setText(String.format(getString(R.string.add_scanning), remainingSeconds));
    }

    /**
     * Order matters here. deviceTypes and every view must exist before setupViews fills the list,
     * messageHandler routes messages to onWhat, and permission is requested last.
     */
    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // Compares the app locale with the country of SIMPLIFIED_CHINESE.
        chineseLocale = MultiLanguageUtils.getAppLocale(getActivity()).equals(MultiLanguageUtils.SIMPLIFIED_CHINESE.getCountry());
        initDeviceTypes();
        messageHandler = new MessageHandler(this::onWhat);
        nextButton = (TextView) setByIdAndClick(R.id.bt_next);
        deviceLayout = (LinearLayout) setById(R.id.ll_item_dev_1);
        setClick(R.id.bt_next_1);
        deviceList = (ListView) setById(R.id.lv_dev_list);
        panelLayout = (LinearLayout) setById(R.id.ll_item_dev_2);
        panelImage1 = (ImageView) setById(R.id.iv_panel_01);
        panelImage2 = (ImageView) setById(R.id.iv_panel_02);
        panelImage3 = (ImageView) setById(R.id.iv_panel_03);
        panelImage4 = (ImageView) setById(R.id.iv_panel_04);
        panelTitle1 = (TextView) setById(R.id.tv_panel_01);
        panelTitle2 = (TextView) setById(R.id.tv_panel_02);
        panelTitle3 = (TextView) setById(R.id.tv_panel_03);
        panelTitle4 = (TextView) setById(R.id.tv_panel_04);
        scanLayout = (LinearLayout) setById(R.id.ll_item_dev_3);
        scanImage = (ImageView) setById(R.id.iv_scan);
        scanIcon = (ImageView) setById(R.id.iv_scan_2);
        scanText = (TextView) setById(R.id.tv_scanning);
        scanTipText = (TextView) setById(R.id.tv_01);
        wifiLayout = (LinearLayout) setById(R.id.ll_item_dev_4);
        ssidInput = (EditText) setById(R.id.et_wifi_name);
        passwordInput = (EditText) setById(R.id.et_wifi_psd);
        setClick(R.id.iv_wifi_name_icon);
        passwordToggle = (ImageView) setByIdAndClick(R.id.iv_wifi_psd_icon);
        stateLayout = (LinearLayout) setById(R.id.ll_item_dev_5);
        stateList = (ListView) setById(R.id.lv_state_list);
        setupViews();
        requestPermission();
    }

    @Override
    public void showWifiName(String ssid) {
        ssidInput.setText(ssid);
    }

    /**
     * Stops the panel animations and shows the scan section. It starts the countdown text at 30
     * until showCountdown updates it, and starts the spinner.
     */
    @Override
    public void showLoadingPage() {
        try {
            stopAnimations();
            panelLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.VISIBLE);
            scanText.setVisibility(View.VISIBLE);
            scanText.setText(String.format(getString(R.string.add_scanning), 30));
            scanIcon.setImageResource(R.drawable.scan_wifi_background);
            scanImage.setVisibility(View.VISIBLE);
            scanImage.setImageResource(R.drawable.scan_wifi_animation);
            scanTipText.setText(getString(R.string.add_scanning_fail_tips_2));
            setScanAnimation(true);
            nextButton.setVisibility(View.GONE);
        } catch (Exception e) {
            new ErrorReporter<>("onUI2 出错：", e).toast(getString(R.string.add_init_err));
        }
    }

    /**
     * Hands back handling to setBack's exit dialog and returns false.
     */
    @Override
    public boolean onBackPressed() {
        setBack();
        return false;
    }

    /**
     * Both next buttons hide nextButton before calling onNextStep, so a second tap cannot advance
     * twice. The name icon opens the scan list, and the eye icon toggles the password field.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bt_next:
            case R.id.bt_next_1:
                nextButton.setVisibility(View.GONE);
                presenter.onNextStep();
                break;
            case R.id.iv_wifi_name_icon:
                presenter.showScanList();
                break;
            case R.id.iv_wifi_psd_icon:
                // Toggles between password and plain text input, swapping the eye icon to match
                // passwordVisible.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordToggle.setImageResource(R.drawable.ic_eye_visibility_off_gray);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordVisible = true;
                    passwordToggle.setImageResource(R.drawable.ic_eye_visibility_gray);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                break;
        }
    }

    /**
     * Drops the handler reference, stops the timer and tells the presenter the page is closing if
     * one exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler = null;
        }
        cancelTimer();
        if (presenter != null) {
            presenter.onExitPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles only what 1001. The code is an index into tipItems, and that row turns sky blue.
     * Code 6 gets the mark_blue_2 icon and the next button; other codes get mark_blue.
     */
    public void onWhat(int what, Bundle data, String errText) {
        if (what == 1001) {
            if (tipItems.size() == 0) return;
            int code = data.getInt("code");
            currentCode = code;
            TipItem item = tipItems.get(code);
            item.tipColor = getColorXml(R.color.sky_blue);
            if (code == 6) {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.add_tips_button_3));
                item.tipIcon = R.drawable.mark_blue_2;
            } else {
                item.tipIcon = R.drawable.mark_blue;
            }
            stateAdapter.notifyDataSetChanged();
            // Code 5 arriving after status 2 sends code 6, which highlights row 6. If status 2
            // comes later, showStatus sends it instead because currentCode is 5.
            if (code == 5 && step5Ready) {
                messageHandler.sendInt(1001, "code", 6);
            }
        }
    }

    /**
     * Back asks the presenter for an exit confirmation dialog with an empty second argument rather
     * than leaving directly.
     */
    @Override
    public void setBack() {
        QLog.debug("返回按键");
        presenter.showAbnormalDialog(getString(R.string.add_device_exit_tips), "");
    }

    /**
     * Starts on the device type list with the next button hidden, using a type-1 ShareAdapter over
     * deviceTypes. Item taps go to onDeviceItemClick.
     */
    @Override
    public void setupViews() {
        super.setupViews();
        try {
            nextButton.setVisibility(View.GONE);
            deviceLayout.setVisibility(View.VISIBLE);
            deviceList.setAdapter(new ShareAdapter(getActivity(), 1, deviceTypes));
            deviceList.setOnItemClickListener((parent, view, position, id) -> onDeviceItemClick(parent, view, position, id));
        } catch (Exception e) {
            new ErrorReporter<>("onUI0 出错：", e).toast(getString(R.string.add_init_err));
        }
    }
}
