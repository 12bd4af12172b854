/*
 * Drives setup of a device over its Wi-Fi hotspot. It scans for a hotspot named with the device
 * prefix and joins it, then reads the device serial to get its MAC. It writes the user's Wi-Fi and
 * server settings to the device and polls the device's network status until both report connected.
 * Finally it tells the device to leave setup and rejoins the saved home Wi-Fi. Wi-Fi callbacks and
 * timer ticks post numbered handler messages that onWhat turns into page changes. Every device
 * command goes through sendRequest, whose type code selects the response branch. initWifi must run
 * before scanning.
 */
package app.devicesetup;

import android.net.wifi.ScanResult;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldedex.base.BasePresenter;
import com.aldedex.cloud.R;
import com.aldedex.global.ConstantVariable;
import com.aldedex.global.MyGlobal;
import com.rendara.fragment.distributionNetwork.DeviceHttpRequestEntity;
import com.rendara.util.CachedThreadPoolUtils;
import com.rendara.util.QLog;
import com.rendara.util.request.HttpJson;
import com.rendara.util.request.IabsRequestBack;
import com.rendara.util.request.RetrofitRequest;
import com.rendara.util.wifi.WifiApiUtils;

import java.util.ArrayList;
import java.util.List;

import app.dialog.TipsDialog;
import app.dialog.WifiListDialog;
import app.util.CountdownThread;

import app.wifistate.WifiConnectListener;

public class DeviceWifiSetupPresenter extends BasePresenter<AddDeviceView> implements WifiConnectListener {
    /**
     * Page code last passed to setStep: 1 search, 2 scanning with countdown, 3 failure or wait, 4
     * success, 5 Wi-Fi sent; nextStep reads it to decide what comes next.
     */
    private int step = 0;//当前所处的步骤
    private WifiApiUtils wifiHelper;
    private List<ScanResult> scanResults = new ArrayList<>();//存放扫描到的wifi数据
    /**
     * Set once a scan shows a prefixed 9-character SSID; it gates onDeviceWifiFound and the
     * failure message when the countdown ends.
     */
    private boolean deviceFound = false;//是否已经搜索到设备
    /**
     * Set once the phone is on the device hotspot; only message 1111 clears it again.
     */
    private boolean wifiConnected = false;//当前是否已经连接上设备热点
    /**
     * Last 12 characters of the device serial; submitWifiInfo refuses to send settings until it is
     * set.
     */
    private String deviceMac = null;//当前设备的MAC地址
    /**
     * Consecutive failed requests of any type, shared by every sendRequest call; any successful
     * response resets it to 0.
     */
    private int retryCount = 0;//请求失败的次数
    private WifiListDialog scanDialog = null;//列表wifi弹窗
    private TipsDialog connectDialog;//提示弹窗
    /**
     * Shared by two phases: first it counts resends of write_data (limit 20), then, after a reset
     * to 0, unsuccessful net_status polls (limit 3).
     */
    private int pollCount = 0;//统计连接失败次数
    /**
     * Read by nextStep on page 5 to choose the success page over the config page.
     */
    private boolean remoteReached = false;
    private CountdownThread countdownTimer;
    private String ssid, password, deviceSsid = null;
    /**
     * Set when the device confirms exit_web, after which onWifiDisconnected ignores hotspot drops.
     */
    private boolean exitedWeb = false;
    /**
     * Volatile because the polling loop reads it on a pool thread while request callbacks and
     * release clear it.
     */
    private volatile boolean polling = false;
    /**
     * Marks device hotspots; also keeps them out of the Wi-Fi picker list.
     */
    private String devicePrefix = "SK-";//设备的前缀

    public DeviceWifiSetupPresenter(AddDeviceView view) {
        super(view);
    }

    /**
     * Closes both dialogs and nulls them, so the next show call builds a fresh one.
     */
    private void dismissDialogs() {
        if (scanDialog != null) {//关闭wifi列表弹窗
            scanDialog.dismiss();
            scanDialog = null;
        }
        if (connectDialog != null) {
            connectDialog.dismiss();
            connectDialog = null;
        }
    }

    private void startCountdown() {
        if (countdownTimer == null) {
            // Only one countdown runs at a time; the first value 30 is posted at once so the view
            // shows it before the first tick.
            myHandler.sendInt(1001, "time", 30);
            countdownTimer = new CountdownThread(30, (seconds, running) -> onCountdownTick(seconds, running));
        }
    }

    /**
     * Cancels and forgets the timer so startCountdown can create a new one later.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 搜索状态 1
     * 请求数据 2
     * 失败状态 3
     * 成功状态 4
     */
    private void setStep(int taskStep) {
        // Only step 2 starts the countdown and a scan; every other step stops the countdown, so
        // leaving the scanning page ends the 30-second timeout. Step 5, absent from the list
        // above, shows the Wi-Fi-sent page.
        if (taskStep == 2) {
            getView().showLoadingPage();
            startCountdown();
            WifiApiUtils.getInstance().startScan();
        } else if (taskStep == 3) {
            stopCountdown();
            getView().showWaitPage();
        } else if (taskStep == 4) {
            stopCountdown();
            getView().showSuccessPage();
        } else if (taskStep == 5) {
            stopCountdown();
            getView().showWifiConnected();
        } else if (taskStep == 1) {
            stopCountdown();
            getView().showSearchPage();
        }
        // The step is stored after the page switch, so nextStep sees the page now shown.
        step = taskStep;
    }


    /**
     * Countdown callback: while running it forwards the remaining seconds as message 1001 for
     * display.
     */
    private void onCountdownTick(int seconds, boolean running) {
        if (running) {
            myHandler.sendInt(1001, "time", seconds);

            // Rescans whenever the remaining seconds are a multiple of 15, e.g. at 15, giving a
            // second scan inside the 30-second window.
            if ((seconds % 15) == 0) {
                QLog.info(" 扫描次数：" +  seconds);
                wifiHelper.startScan();
            }
            return;
        }

        // When the timer ends it is dropped, and if no device SSID turned up, message 1002
        // switches to the failure page.
        stopCountdown();
        if (!deviceFound) {
            // 最后一次仍未找到设备时，显示失败页面
            myHandler.sendEmpty(1002);
        }
    }

    /**
     * 用户从列表中选择wifi
     */
    private void onWifiSelected(ScanResult wifiSelectItem, WifiListDialog wifiListDialog) {
        // Picking a network closes the list and any tip dialog and only fills in the name; the
        // password is typed on the page.
        dismissDialogs();
        getView().showWifiName(wifiSelectItem.SSID);
    }


    /**
     * Callback of the 3-second timer started by message 1003: it ignores ticks and sends
     * read_data0 once the timer ends.
     */
    private void requestDeviceData(int seconds, boolean running) {
        if (running) {
            return;
        }
        /**
         * 请求设备的数据
         */
        String jsonString = new HttpJson()
                .put("cmd_body", "read_data0")//向设备获取数据
                .put("cmd_status", "")
                .toJsonString();
        // Type 1 sends the response to the branch that extracts the MAC.
        sendRequest(jsonString, 1);
    }


    /**
     * 轮询当前网络状态
     */
    private void pollNetStatus() {
        // The loop may have slept through a stop, so the flag is checked again before each
        // request.
        if (!polling) {
            return;
        }
        String netStatusData = new HttpJson()
                .put("cmd_body", "net_status") //获取设备的网络状态
                .put("cmd_status", "")
                .toJsonString();
        sendRequest(netStatusData, 3);
    }



    /**
     * Type selects the response branch: 1 read_data0, 2 write_data, 3 net_status, 4 exit_web.
     */
    private void sendRequest(String jsonData, final int type) {
        QLog.info("网络请求：" +  type);
        RetrofitRequest.getInstance().requestNet(jsonData, new IabsRequestBack<DeviceHttpRequestEntity>() {
            @Override
            public void onRequestSuccess(DeviceHttpRequestEntity iHttpRequestEntity) {
                super.onRequestSuccess(iHttpRequestEntity);
                retryCount = 0; // 因为本次请求成功，所以将失败重试次数重置
                QLog.info("获取数据成功" + iHttpRequestEntity.toString());
                if (type == 1) {//CMD_BODY = read_data0
                    String devMac = iHttpRequestEntity.getHs_id_dev_sn();
                    // Keeps the last 12 characters of the serial as the MAC; e.g. a 16-character
                    // serial yields characters 4 to 15.
                    deviceMac = devMac.substring(devMac.length() - 12, devMac.length());
                    QLog.info("当前设备的Mac：" + deviceMac);
                } else if (type == 2) {//CMD_BODY = write_data
                    // The sent payload is parsed again so its values can be compared with what the
                    // device echoes.
                    JSONObject jsonObject = JSON.parseObject(jsonData);
                    // The write counts only if the device echoes back every value that was sent,
                    // the server type in any case.
                    if (iHttpRequestEntity.getId_wifi_psw().equals(jsonObject.getString("id_wifi_psw"))
                            && iHttpRequestEntity.getId_wifi_ssid().equals(jsonObject.getString("id_wifi_ssid"))
                            && iHttpRequestEntity.getId_server_type().equalsIgnoreCase(jsonObject.getString("id_server_type"))
                            && iHttpRequestEntity.getId_server_addr().equals(jsonObject.getString("id_server_addr"))
                            && iHttpRequestEntity.getId_server_port().equals(jsonObject.getString("id_server_port"))) {
                        //已经成功将信息发送到设备
                        getView().showStatus(1, 0, "");
                        // Reset because the polling phase reuses this counter with a lower limit.
                        pollCount = 0;
                        startPolling();
                        return;
                    } else {
                        QLog.debug("信息已经发送到设备失败");
                        // Each mismatch resends the settings; once 20 resends have also mismatched
                        // (21 writes in all), the counter resets and the view gets status 1 with
                        // error code 1.
                        if (pollCount >= 20) { // 超过20次都发送不成功，直接提示用户失败
                            pollCount = 0;
                            getView().showStatus(1, 1, "异常");
                            QLog.info("信息已经发送失败");
                        } else {
                            pollCount++;
                            sendWifiInfo();
                        }
                    }
                } else if (type == 3) { //CMD_BODY = net_status
                    // Responses that arrive after polling was stopped by success, failure or
                    // release are dropped.
                    if (!polling) {
                        return;
                    }
                    String netStatusString = "";
                    try {
                        netStatusString = iHttpRequestEntity.getHs_id_wifi_status();
                        // Expects two parts split by '!', each of two space-separated words: Wi-Fi
                        // state first, server state second, and both must read as connected.
                        String[] states = netStatusString.split("!");
                        String[] wifiStates = states[0].split(" ");//设备的Wi-Fi状态
                        if (wifiStates[0].equals("WiFi") && wifiStates[1].equals("已经连接")) {
                            String[] serverStatus = states[1].split(" ");//服务器的状态
                            if (serverStatus[0].equals("服务器") && serverStatus[1].equals("已经连接")) {
                                //设备已连接服务器
                                remoteReached = false;
                                // Success stops the loop and resets the counter before asking the
                                // device to leave setup with a type 4 request.
                                polling = false;
                                pollCount = 0;
                                QLog.info("退出wifi， 连接用户家庭wifi，连接成功后发送信息到服务端");
                                getView().showStatus(5, 0, "");
                                String exitWebCmd = new HttpJson()
                                        .put("cmd_body", "exit_web")//设备退出配网
                                        .put("cmd_status", "")
                                        .toJsonString();
                                sendRequest(exitWebCmd, 4);
                            } else {
                                pollCount++;
                                netStatusString = iHttpRequestEntity.getHs_id_wifi_status();
                            }
                        } else {
                            pollCount++;
                            netStatusString = iHttpRequestEntity.getHs_id_wifi_status();
                        }
                    } catch (Exception e) {
                        // A missing part or word (index out of range) or a null status lands here;
                        // it counts as a failed poll and shows no status text.
                        QLog.debug("解析出错：" + e.getMessage());
                        pollCount++;
                        netStatusString = "";
                    }
                    //当轮询次数大于3的时候，弹窗提示异常
                    if (pollCount > 3) {
                        // With one poll every 10 seconds, the fourth failed poll, about 40 seconds
                        // in, stops polling and shows the exit dialog with the last raw status.
                        polling = false;
                        QLog.debug("轮训次数大于3此：抱异常");
                        showExitDialog(getString(R.string.add_connect_abnormal_tips) + "\n,error：" + netStatusString, "");
                    }
                } else if (type == 4) {//CMD_BODY = exit_web
                    if (iHttpRequestEntity.getCmd_body().equals("exit_web")) {
                        QLog.info("设备退网成功");
                        // Marks setup as finished so the expected hotspot drop is not treated as a
                        // disconnect.
                        exitedWeb = true;
                    }
                    getView().showStatus(6, 0, "");
                    if (wifiHelper != null) {//连接配网前链接的wifi
                        // Rejoins the network remembered by onWifiConnected as the phone's own
                        // Wi-Fi.
                        wifiHelper.connectSavedWifi(ConstantVariable.getInstance().wifiName);
                    }
                    // Any running countdown is replaced by a 3-second timer whose end posts 1004,
                    // which shows status 7.
                    if (countdownTimer != null) {
                        stopCountdown();
                    }

                    countdownTimer = new CountdownThread(3, (seconds, running) -> {
                        if (!running) {
                            myHandler.sendEmpty(1004);
                        }

                    });
                }
            }

            @Override
            public void onRequestFail(String code, String msg) {
                super.onRequestFail(code, msg);
                QLog.info("获取数据失败" + msg);
                // Shared by all request types. Trace: failures seen with counts 0, 1 and 2 each
                // resend and increment, and the fourth failure sees 3 and gives up, so one request
                // gets four attempts.
                if (retryCount == 3) {
                    // 重试了三次
                    retryCount = 0;
                    // A failed net_status also ends the polling loop, so it stops requesting
                    // behind the dialog.
                    if (type == 3) {
                        polling = false;
                    }
                    QLog.debug(" 提示用户， 退出配网操作界面");
                    showExitDialog(getString(R.string.add_connect_abnormal_tips), "");
                } else {
                    // The same payload and type are resent, so the retry lands in the same
                    // response branch.
                    sendRequest(jsonData, type);
                    retryCount++;
                }
            }
        });
    }

    /**
     * 发送wifi信息到设备
     */
    private void sendWifiInfo() {
        // Builds write_data from the entered SSID and password plus the server address, its port
        // and a server region chosen from the URL. The type 2 branch checks the device echo
        // against these same keys.
        String jsonString = new HttpJson()
                .put("cmd_body", "write_data")//向设备写数据
                .put("cmd_status", "")
                .put("id_wifi_ssid", ssid)
                .put("id_wifi_psw", password)
                .put("id_server_type", MyGlobal.serverurl.contains("gb.vendor.example") ? "USA" : "CHINA")
                .put("id_server_addr", MyGlobal.serverurl)
                .put("id_server_port", MyGlobal.getPort(MyGlobal.serverurl))
                .toJsonString();

        QLog.info(" 将信息发送到设备: " + jsonString);

        sendRequest(jsonString, 2);
    }

    /**
     * Runs on a pool thread and waits 10 seconds before each status request, so the first poll
     * comes 10 seconds after the write is confirmed. The loop exits at its first check after
     * polling turns false.
     */
    private void startPolling() {
        polling = true;
        CachedThreadPoolUtils.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while (polling) {
                    try {
                        Thread.sleep(10 * 1000);
                        QLog.info(" 轮询中..............");
                        pollNetStatus();
                    } catch (InterruptedException e) {
                        // An interrupt ends polling and is handled like a failed setup.
                        polling = false;
                        showExitDialog(getString(R.string.add_connect_abnormal_tips), "");
                        QLog.debug("轮询定时出错：" + e);
                    }
                }
            }
        });
    }

    /**
     * 关闭计时器相关操作
     */
    public void release() {
        // Clearing the flag lets the polling thread exit after its current sleep.
        polling = false;
        stopCountdown();
        if (wifiHelper != null) {
            //退出配网操作前先连接回之前的wifi
            wifiHelper.connectSavedWifi(ConstantVariable.getInstance().wifiName);
            wifiHelper.release();
        }
    }

    /**
     * 显示wifi列表对话框
     */
    public void showScanDialog() {
        // Built once and kept; later calls, including those from onScanResults while it is open,
        // only swap in the current list.
        if (scanDialog == null) {
            scanDialog = new WifiListDialog(getViewContext(), scanResults, (scanResult, wifiListDialog) -> onWifiSelected(scanResult, wifiListDialog)).show();
        } else {
            scanDialog.setResults(scanResults);
        }
    }

    /**
     * 初始化设备wifi信息
     */
    public void initWifi() {
        // Registers this presenter as the helper's listener, turns Wi-Fi on and asks for the
        // current network, whose name arrives in onWifiConnected.
        wifiHelper = WifiApiUtils.getInstance();
        wifiHelper.init(getViewContext(), this);
        WifiApiUtils.getInstance().openWifi();
        WifiApiUtils.getInstance().reportCurrentWifi();
    }

    /**
     * From step 0, 1 or 2 it moves one step on. On failure page 3 it goes back to 2 to rescan. On
     * 4 it opens Wi-Fi input without changing step. On 5 it goes to success only if remoteReached
     * is set, otherwise back to config.
     */
    public void nextStep() {
        if (step == 5) {//设备配网页
            if (remoteReached) {
                setStep(4);
            } else {
                getView().showConfigPage();
            }
        } else if (step == 4) {//输入wifi页
            QLog.info("跳转第4界面");
            getView().showWifiInputPage();
        } else if (step == 3) {//等待页
            step--;
            setStep(step);
        } else {
            step++;
            setStep(step);
        }
    }

    /**
     * 退出提示框
     */
    public void showExitDialog(String message, String cancelText) {
        // An open tip dialog, and with it the Wi-Fi list, is closed first so only one tip shows.
        if (connectDialog != null) {//关闭
            dismissDialogs();
        }
        connectDialog = new TipsDialog(getViewContext())
                .setTip(message)
                .setTitle(getString(R.string.add_device_exit_title))
                .setButtons(getString(R.string.update_exit), cancelText)
                .show(new TipsDialog.ActionListener() {
                    @Override
                    public void onCancel(TipsDialog tipsDialog) {
                        dismissDialogs();
                    }

                    @Override
                    public void onConfirm(TipsDialog tipsDialog) {
                        // Confirm leaves the flow by returning to the config page; cancel only
                        // closes the dialog.
                        dismissDialogs();
                        getView().showConfigPage();
                    }
                });
    }

    public void submitWifiInfo(String ssid, String password) {
        // The MAC must already have been read from the device; empty SSID or password is also
        // rejected before anything is stored.
        if (deviceMac == null) {
            getView().showToast(getString(R.string.add_device_info));
            return;
        }
        if (ssid.isEmpty() || password.isEmpty()) {
            getView().showToast(getString(R.string.add_wifi_tips_1));
            return;
        }
        this.ssid = ssid;
        this.password = password;
        // Switches to the Wi-Fi-sent page, which also stops any countdown, then sends write_data.
        setStep(5);
        sendWifiInfo();
    }

    @Override
    public void onDeviceWifiFound() {
        // Runs on only when a device was found by scan and not yet marked connected; it then posts
        // 1003 to read the MAC.
        if (wifiConnected || !deviceFound) {
            return;
        }
        wifiConnected = true;

        myHandler.sendEmpty(1003);
    }


    @Override
    public void onWifiStateChanged() {

    }

    @Override
    public void onWifiDisconnected() {
        // 配网过程中突然断开
        if (exitedWeb || !wifiConnected) {
            return;
        }
        // Only logs; a drop from the device hotspot before exit_web leaves the flow as it is.
        if (deviceSsid.contains(devicePrefix)) {
            QLog.debug( " 设备热点连接中————突然断开了");
        }
    }


    @Override
    public void onWifiConnected(String newWifiName) {
        QLog.info("当前已经连接了设备wifi名称： " + newWifiName);
        // A device hotspot has the prefix and exactly 9 characters, e.g. "SK-123456"; it is
        // recorded as the device SSID.
        if (newWifiName.contains(devicePrefix) && newWifiName.length() == 9) {//针对设备 SK-155C
            deviceSsid = newWifiName;
            wifiConnected = true;
        } else if (newWifiName.contains("unknown")) {
            // A name containing "unknown" means no real SSID yet, so the helper is asked again.
            WifiApiUtils.getInstance().reportCurrentWifi();
        } else {
            // Any other network is remembered as the home Wi-Fi that release and exit_web
            // reconnect to.
            ConstantVariable.getInstance().wifiName = newWifiName;

        }

    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        // The picker list is rebuilt from each scan and keeps only named networks that are not
        // device hotspots.
        scanResults.clear();
        for (ScanResult result : results) {
            if (!result.SSID.isEmpty() && !result.SSID.contains(devicePrefix)) {// 判断是否是设备wifi
                scanResults.add(result);
            }
        }
        if (scanDialog != null) {
            showScanDialog();
        }
        if (!deviceFound) {

            // The first result that matches the device pattern is joined without a password. The
            // return skips later matches, and the flow continues in onDeviceWifiFound.
            for (ScanResult result : results) {
                if (result.SSID.contains(devicePrefix) && result.SSID.length() == 9) {//针对设备 SK-155C
                    QLog.info("找到设备" + result.SSID);
                    deviceSsid = result.SSID;
                    deviceFound = true;
                    wifiHelper.connectWifi(deviceSsid, "", WifiApiUtils.TYPE_NO_PASSWORD);//连接设备的热点
                    return;
                }
            }
            if (!deviceFound) {
                QLog.info("没有找到设备");
            }
        }
    }

    @Override
    public void onScanTimeout() {
        // A scan timeout clears the found flag and switches to the failure page via 1002.
        deviceFound = false;
        myHandler.sendEmpty(1002);
    }

    @Override
    public void onWhat(int what, Bundle data, String message) {
        super.onWhat(what, data, message);

        // 1001 shows the countdown, 1002 the failure page, 1003 the success page and MAC read,
        // 1004 final status 7, 1111 a reset back to search.
        switch (what) {
            case 1002:
                setStep(3);
                break;
            case 1001:
                int time = data.getInt("time");
                getView().showCountdown(time);
                break;
            case 1111:
                // Device state is cleared only if a hotspot connection had been made, so a retry
                // starts a fresh search.
                if (wifiConnected) {
                    deviceFound = false;
                    wifiConnected = false;
                    deviceMac = null;
                    retryCount = 0;
                    pollCount = 0;
                }
                setStep(1);
                break;
            case 1003:
                QLog.info(" 获取设备的mac ");
                setStep(4);
                //获取设备的mac地址
                new CountdownThread(3, (seconds, running) -> requestDeviceData(seconds, running));
                break;
            case 1004:
                getView().showStatus(7, 0, "");
                break;
            default:
                break;
        }
    }
}
