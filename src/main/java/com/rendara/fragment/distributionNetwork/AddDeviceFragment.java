/*
 * Add-device wizard view whose pages are switched by a presenter calling its show* methods. The
 * scan page counts down with a rotating icon. The wait page appears after a failed scan. The
 * success page takes the Wi-Fi name and password. A step list shows seven progress rows, and the
 * device-type list leads into the flow. Both next buttons, and list taps once permission is
 * granted, go to presenter.nextStep. showWifiInputPage hands the typed credentials back to the
 * presenter. showStatus turns step and status numbers into icon and text changes on the rows, and
 * some failures ask the presenter to show the exit dialog.
 */
package com.rendara.fragment.distributionNetwork;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldedex.cloud.R;
import com.aldedex.global.ConstantVariable;
import com.aldedex.global.GlobalVariable;
import com.aldedex.mode.MultiLanguageUtils;
import com.aldedex.mode.share.ShareAdapter;
import com.rendara.util.QLog;

/**
 * 智能联网界面
 */

public class AddDeviceFragment extends AddDeviceFragmentBase {

    private TextView pageTitle;
    private TextView nextButton;
    private LinearLayout scanPanel;
    private ImageView scanAnimIcon;
    private ImageView scanIconSmall;
    private TextView scanningText;
    private TextView scanTipText;
    private TextView scanFailTipText;
    private RelativeLayout resultPanel;
    private LinearLayout connectPanel;
    private LinearLayout connectWaitPanel;
    private LinearLayout devicePanel;
    private EditText wifiNameEdit;
    private EditText wifiPasswordEdit;

    private ImageView passwordToggleIcon;
    /**
     * Each tap on the eye icon flips this flag. When the flag is true, the next tap masks the
     * password; when false, the next tap shows it as plain text.
     */
    private boolean passwordVisible = false;
    private LinearLayout stepPanel;
    private ImageView step1Icon;
    private ImageView step2Icon;
    private ImageView step3Icon;
    private ImageView step4Icon;
    private ImageView step5Icon;
    private ImageView step6Icon;
    private ImageView step7Icon;
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;
    private TextView infoText5;
    private TextView infoText6;
    private TextView infoText7;
    private ImageView panelIcon1;
    private ImageView panelIcon2;
    private ImageView panelIcon3;
    private ImageView panelIcon4;
    private ListView deviceListView;

    private View proportionView;//按语言调整间距的占位视图

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // deviceTypes is passed to the list adapter further down, so it is filled before the views
        // are bound.
        initDeviceTypes();

        pageTitle = (TextView) setById(R.id.tv_page);
        nextButton = (TextView) setByIdAndClick(R.id.bt_next);
        // Kept only so its click is registered. onClick treats it the same as nextButton.
        TextView nextButton2 = (TextView) setByIdAndClick(R.id.bt_next_1);

        scanPanel = (LinearLayout) setById(R.id.item_01);
        scanAnimIcon = (ImageView) setById(R.id.iv_scan);
        scanIconSmall = (ImageView) setById(R.id.iv_scan_2);
        scanningText = (TextView) setById(R.id.tv_scanning);
        scanTipText = (TextView) setById(R.id.tv_01);
        scanFailTipText = (TextView) setById(R.id.tv_02);

        resultPanel = (RelativeLayout) setById(R.id.item_02);

        connectPanel = (LinearLayout) setById(R.id.ll_item_1);
        // Both names refer to the same view, so hiding connectWaitPanel in showSearchPage also
        // hides connectPanel.
        connectWaitPanel = connectPanel;
        connectWaitPanel.setVisibility(View.VISIBLE);
        devicePanel = (LinearLayout) setById(R.id.ll_item_dev_1);
        wifiNameEdit = (EditText) setById(R.id.et_wifi_name);
        // The name field is prefilled from the shared ConstantVariable instance. The presenter can
        // later replace it through showWifiName.
        wifiNameEdit.setText(ConstantVariable.getInstance().wifiName);
        wifiPasswordEdit = (EditText) setById(R.id.et_wifi_psd);
        setClick(R.id.iv_wifi_name_icon);
        passwordToggleIcon = (ImageView) setByIdAndClick(R.id.iv_wifi_psd_icon);

        stepPanel = (LinearLayout) setById(R.id.ll_item_2);
        step1Icon = (ImageView) setById(R.id.iv_01);
        step2Icon = (ImageView) setById(R.id.iv_02);
        step3Icon = (ImageView) setById(R.id.iv_03);
        step4Icon = (ImageView) setById(R.id.iv_04);
        step5Icon = (ImageView) setById(R.id.iv_05);
        step6Icon = (ImageView) setById(R.id.iv_06);
        step7Icon = (ImageView) setById(R.id.iv_07);
        infoText1 = (TextView) setById(R.id.tv_info_01);
        infoText2 = (TextView) setById(R.id.tv_info_02);
        infoText3 = (TextView) setById(R.id.tv_info_03);
        infoText4 = (TextView) setById(R.id.tv_info_04);
        infoText5 = (TextView) setById(R.id.tv_info_05);
        infoText6 = (TextView) setById(R.id.tv_info_06);
        infoText7 = (TextView) setById(R.id.tv_info_07);
        proportionView = setById(R.id.view_proportion);
        deviceListView = (ListView) setById(R.id.lv_dev_list);
        deviceListView.setAdapter(new ShareAdapter(getActivity(), 1, deviceTypes));
        // Each entry in deviceTypes is an array, and element [1] becomes deviceType before the
        // flow advances. Without permission, a tap only re-runs checkPermission and does not move
        // on.
        deviceListView.setOnItemClickListener((parent,  itemView,  position,  id) -> {
            if (permissionGranted){
                deviceType = deviceTypes.get(position)[1];
                presenter.nextStep();
            }else{
                checkPermission();
            }
        });
        panelIcon1 = (ImageView) setById(R.id.iv_panel_01);
        panelIcon2 = (ImageView) setById(R.id.iv_panel_02);
        panelIcon3 = (ImageView) setById(R.id.iv_panel_03);
        panelIcon4 = (ImageView) setById(R.id.iv_panel_04);
    }

    /**
     * The animation is loaded from R.anim.img_animation with a linear interpolator, which gives an
     * even speed. Passing false detaches any animation from the icon.
     */
    private void setScanAnimating(boolean animate) {
        if (animate) {
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    mContext, R.anim.img_animation);
            LinearInterpolator lin = new LinearInterpolator();
            hyperspaceJumpAnimation.setInterpolator(lin);
            scanAnimIcon.setAnimation(hyperspaceJumpAnimation);
        } else {
            scanAnimIcon.setAnimation(null);
        }
    }

    @Override
    public void showLoadingPage() {
        devicePanel.setVisibility(View.GONE);

        stopAnimations();

        scanPanel.setVisibility(View.VISIBLE);
        pageTitle.setVisibility(View.VISIBLE);
        pageTitle.setText(getString(R.string.add_page_2));
        scanningText.setVisibility(View.VISIBLE);
        // Starts the countdown text at 30. showCountdown later rewrites the same format string
        // with the remaining time.
        scanningText.setText(String.format(getString(R.string.add_scanning), 30));
        scanTipText.setVisibility(View.VISIBLE);
        scanTipText.setText(getString(R.string.add_scanning_tips));
        scanTipText.setTextColor(getColorXml(R.color.gray));
        scanIconSmall.setVisibility(View.VISIBLE);
        scanIconSmall.setImageResource(GlobalVariable.getAttrImage(mContext, R.attr.scan_wifi_1));
        scanAnimIcon.setVisibility(View.VISIBLE);
        scanAnimIcon.setImageResource(GlobalVariable.getAttrImage(mContext, R.attr.scan_wifi_2));
        setScanAnimating(true);
        nextButton.setVisibility(View.GONE);
        scanFailTipText.setVisibility(View.GONE);
    }

    @Override
    public void showSuccessPage() {
        pageTitle.setText(getString(R.string.add_page_3));
        scanPanel.setVisibility(View.GONE);
        resultPanel.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getString(R.string.add_tips_button_1));
        connectPanel.setVisibility(View.VISIBLE);
        stepPanel.setVisibility(View.GONE);
        infoText2.setText(getString(R.string.add_connect_tips_2));
        infoText2.setTextColor(getColorXml(R.color.gray));
        step2Icon.setImageResource(R.drawable.mark_gray);
    }

    @Override
    public void showWaitPage() {
        scanIconSmall.setImageResource(R.drawable.add_dev_nothing);
        scanAnimIcon.setVisibility(View.GONE);
        setScanAnimating(false);
        scanningText.setText(getString(R.string.add_scanning_fail));
        scanTipText.setText(getString(R.string.add_scanning_fail_tips_1));
        scanFailTipText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(getString(R.string.add_tips_button_2));
    }

    @Override
    public void showConfigPage() {
        // No page is drawn here; the hosting listener is asked to close this fragment.
        listener.onCloseFragment();
    }

    @Override
    public void showWifiInputPage() {
        // The fields are read as they stand, with no trimming or empty check, and passed straight
        // to the presenter.
        String wifiName = wifiNameEdit.getText().toString();
        String password = wifiPasswordEdit.getText().toString();
        presenter.submitWifiInfo(wifiName, password);
    }

    @Override
    public void showWifiName(String name) {
        wifiNameEdit.setText(name);
    }
/**
 * 自定义的方法，根据传入的状态值和信息，更新步骤状态。
 * @param imageView 要更新状态图标的ImageView。
 * @param textView 要更新状态信息的TextView。
 * @param status 要更新的状态值。
 * @param msg 要更新的状态信息。
 */
    private void updateStepStatus(ImageView imageView, TextView textView, int status, String msg) {
        // Status 0 keeps the row's current text and turns it blue. Status -1 turns it gray and
        // shows msg. Any other value, such as 2, turns it red and shows msg.
        if (status == 0) {
            imageView.setImageResource(R.drawable.mark_blue);
            textView.setTextColor(getColorXml(R.color.sky_blue));
        } else if (status == -1) {
            imageView.setImageResource(R.drawable.mark_gray);
            textView.setText(msg);
            textView.setTextColor(getColorXml(R.color.gray));
        } else {
            imageView.setImageResource(R.drawable.mark_red);
            textView.setText(msg);
            textView.setTextColor(getColorXml(R.color.red));
        }
    }


    @Override
    public void showStatus(int step, int status, String msg) {
        // Steps 4 and 5 rewrite earlier rows as well. For example, showStatus(5, 0, m) sets row 2
        // to blue and marks rows 3, 4 and 5 done, then replaces row 4's text with
        // add_connect_tips_4.
        switch (step) {
            case 1:
                updateStepStatus(step1Icon, infoText1, status, msg);
                // Any non-zero status raises the exit dialog, including -1, which only paints the
                // row gray.
                if (status != 0) {
                    QLog.debug("case1：" + step + "__" + status + "__" + msg);
                    presenter.showExitDialog(getString(R.string.add_connect_abnormal_tips), "");
                }
                break;
            case 2:
                updateStepStatus(step2Icon, infoText2, status, msg);
                // Status 2 paints row 2 red but raises no dialog; it shows a next button with
                // add_tips_button_4 instead. Status -1 or any other non-zero value still raises
                // the exit dialog.
                if (status == 2) {
                    QLog.info("返回上一页");
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.add_tips_button_4));
                } else if (status != 0) {
                    QLog.debug("case2：" + step + "__" + status + "__" + msg);
                    presenter.showExitDialog(getString(R.string.add_connect_abnormal_tips), "");
                }
                break;
            case 3:
                updateStepStatus(step3Icon, infoText3, status, msg);
                // Steps 3 and 6 only repaint their row and never raise the exit dialog.
                break;
            case 4:
                // Row 3 is marked done whatever the status, and row 4 is painted only when step 4
                // succeeds.
                updateStepStatus(step3Icon, infoText3, 0, msg);
                if (status != 0) {
                    QLog.debug("case4：" + step + "__" + status + "__" + msg);
                    presenter.showExitDialog(getString(R.string.add_connect_abnormal_tips), "");
                } else {
                    updateStepStatus(step4Icon, infoText4, status, msg);
                }
                break;
            case 5:
                updateStepStatus(step2Icon, infoText2, status, msg);
                updateStepStatus(step3Icon, infoText3, 0, msg);
                updateStepStatus(step4Icon, infoText4, 0, msg);
                if (status == 0) {
                    updateStepStatus(step5Icon, infoText5, status, msg);
                    infoText4.setText(getString(R.string.add_connect_tips_4));
                } else {
                    QLog.debug("case5：" + step + "__" + status + "__" + msg);
                    presenter.showExitDialog(getString(R.string.add_connect_abnormal_tips), "");
                }
                break;
            case 6:
                updateStepStatus(step6Icon, infoText6, status, msg);
                break;
            case 7:
                // Step 7 uses the "_2" drawables. Only success shows the next button, with
                // add_tips_button_3; a failure leaves the button as it was.
                if (status == 0) {
                    step7Icon.setImageResource(R.drawable.mark_blue_2);
                    infoText7.setTextColor(getColorXml(R.color.sky_blue));
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.add_tips_button_3));
                } else {
                    step7Icon.setImageResource(R.drawable.mark_red_2);
                    infoText7.setText(msg);
                    infoText7.setTextColor(getColorXml(R.color.red));
                }
                break;
            default:
                // Step numbers outside 1 to 7 are ignored.
                break;
        }
    }


    @Override
    public void showWifiConnected() {
        pageTitle.setText(getString(R.string.add_page_4));
        connectPanel.setVisibility(View.GONE);
        stepPanel.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the button keeps its space in the layout.
        nextButton.setVisibility(View.INVISIBLE);
        QLog.info( " 当前语言：" + MultiLanguageUtils.getAppLocale(mContext));
        // With a width of 0, the weight alone sets the spacer's share of the row. The weight is
        // 0.6 when the app locale string equals the simplified-Chinese country code, and 0.4
        // otherwise.
        if (MultiLanguageUtils.getAppLocale(mContext).equals(MultiLanguageUtils.SIMPLIFIED_CHINESE.getCountry())){
            QLog.info( " 中文间距");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
            proportionView.setLayoutParams(params);
        }else{
            QLog.info( " 英文间距");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 0.4f);
            proportionView.setLayoutParams(params);
        }
    }

    @Override
    public void showSearchPage() {
        scanPanel.setVisibility(View.GONE);
        connectWaitPanel.setVisibility(View.GONE);

        devicePanel.setVisibility(View.VISIBLE);
        // Emptied before the four panel icons are set, so startAnimations works on a fresh set
        // each time this page is shown.
        animationDrawables.clear();
        setStepImage(panelIcon1, 1);
        setStepImage(panelIcon2, 2);
        setStepImage(panelIcon3, 2);
        setStepImage(panelIcon4, 3);
        startAnimations();
        nextButton.setVisibility(View.GONE);
        pageTitle.setVisibility(View.GONE);
        setScanAnimating(false);
    }

    @Override
    public void showCountdown(int time) {
        scanningText.setText(String.format(getString(R.string.add_scanning), time));
    }

    @Override
    public boolean onBackPressed() {
        // Back goes through setBack, which shows the exit dialog. Whether the host also handles
        // the press depends on the false returned here.
        setBack();
        return false;
    }

    @Override
    public void setBack() {
        QLog.debug( "返回按键");
        // Unlike the failure dialogs in showStatus, which pass an empty second string, this one
        // passes the cancel label.
        presenter.showExitDialog(getString(R.string.add_device_exit_tips), getString(R.string.cancel));
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first, then this method matches on view ids.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.bt_next_1) {
            presenter.nextStep();
        } else if (id == R.id.bt_next) {
            presenter.nextStep();
        } else if (id == R.id.iv_wifi_name_icon) {
            presenter.showScanDialog();
        } else if (id == R.id.iv_wifi_psd_icon) {
            // Toggles between masked and plain-text input and swaps the eye icon to match.
            if (passwordVisible) {
                passwordVisible = false;
                passwordToggleIcon.setImageResource(R.drawable.ic_eye_visibility_off_gray);
                // Text class with the password variation masks the password. Plain text class
                // shows it.
                wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                passwordVisible = true;
                passwordToggleIcon.setImageResource(R.drawable.ic_eye_visibility_gray);
                wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release is called only when a presenter has been set.
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission is checked again each time the screen resumes. Device-list taps also call
        // checkPermission while permissionGranted is false.
        checkPermission();
    }
}
