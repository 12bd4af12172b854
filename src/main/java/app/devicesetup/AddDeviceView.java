/*
 * Pages and messages the add-device presenter drives: search, loading, wait, success, config and
 * Wi-Fi input screens, plus countdown, names, connect result and status.
 */
package app.devicesetup;

import com.aldedex.base.IBaseView;

public interface AddDeviceView extends IBaseView {


    void showSearchPage();

    void showCountdown(int time);


    void showLoadingPage();


    void showConfigPage();

    void showWifiInputPage();

    void showWifiName(String name);


    void showConnectResult(boolean success);

    void showWaitPage();

    void showSuccessPage();

    /**
     * type 1 弹框提示
     * type 2 跳转到下一个页面
     * @param type
     */
    void showStatus(int type, int time,String msg);


    void showWifiConnected();
}
