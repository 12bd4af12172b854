/*
 * Runs the setup of a device that broadcasts its own hotspot, named with the "SK-" prefix and nine
 * characters long. Wi-Fi scans find that hotspot, and the user enters home Wi-Fi credentials. The
 * phone then joins the hotspot, reads the device serial and writes Wi-Fi and server settings over
 * HTTP. It polls the network status every 5 seconds until both codes report 4, then sends
 * exit_web, rejoins the saved Wi-Fi and asks the cloud whether the device is online. Wi-Fi
 * callbacks, HTTP callbacks, a polling worker thread, countdowns and handler messages all
 * coordinate through the shared flag fields, and initWifi must run before any step that uses
 * wifiApi.
 */
package app.devicesetup;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldedex.base.BasePresenter;
import com.aldedex.cloud.R;
import com.aldedex.global.ConstantVariable;
import com.aldedex.global.MyGlobal;
import com.rendara.fragment.distributionNetwork.DeviceHttpRequestEntity;
import com.rendara.fragment.distributionNetwork.GatewayOnlineJudge;
import com.rendara.util.CachedThreadPoolUtils;
import com.rendara.util.MyToast;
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
import app.util.ErrorReporter;

import wifi.WifiConnectListener;

/**
 * Receives scan, SSID and connect events from WifiApiUtils through WifiConnectListener and drives
 * the view pages from them.
 */
public class AddDevicePresenter extends BasePresenter<AddDeviceView> implements WifiConnectListener {

    /**
     * 页面状态  1 wifi 列表，第二个页面 正在链接设备热点 ...
     * 第三个页面  未找到设备
     * 第四个页面  配置wifi 页面
     * 第五个页面 扫描wifi链接中，。。。
     */
    private int step = 0;
    private TipsDialog confirmDialog;
    private WifiListDialog scanPopup;
    private WifiApiUtils wifiApi;
    private CountdownThread countdownTimer;
    private String wifiSsid;
    private String wifiPassword;
    private String currentSsid;

    /**
     * Holds only ordinary networks, rebuilt on every scan, as the list offered in the picker
     * dialog.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    /**
     * Set once a matching hotspot is seen; it gates the connect callbacks and the 30-second
     * timeout, and only message 1111 clears it again.
     */
    private boolean deviceFound =  false;
    /**
     * Makes each join act once in the connect callbacks; it is cleared before every deliberate
     * rejoin so the next callback counts as new.
     */
    private boolean wifiConnected=false;
    /**
     * Last 12 characters of the device serial; null until read_data0 is answered, and checkOnline
     * does nothing while it is null.
     */
    private String deviceMac=null;
    /**
     * Shared by every request type and reset by any successful answer.
     */
    private int retryCount=0;
    /**
     * Counts config mismatches and unfinished status polls; once it exceeds 5, setup is aborted
     * with a dialog.
     */
    private int failCount=0;
    /**
     * Set when the device reports wifi code "1"; it blocks automatic rejoin and sends the next
     * step back to page 4.
     */
    private boolean psdError=false;
    private String deviceSsid=null;
    /**
     * Allows a single automatic rejoin per lost link; the next successful connect clears it.
     */
    private boolean isReconnect = false;
    /**
     * True once the device has echoed the written settings; it makes a later rejoin resume polling
     * instead of reading data again.
     */
    private boolean isConfigSent = false;
    /**
     * Set when both status codes report 4; after that, polling is not resumed, no rejoin is tried
     * and message 3002 stops reporting the SSID.
     */
    private boolean isSendInitThree = false;
    /**
     * Forces onScanResults to search for the device even after one was found; each result consumes
     * it.
     */
    private boolean scanRequested = false;
    /**
     * Once set, onCurrentSsid only watches for the return to the saved network.
     */
    private boolean isSwitchingWifi =false;
    /**
     * Reaching 2 turns a negative or failed answer into the failure dialog.
     */
    private int queryCount = 0;//查询总次数
    /**
     * Volatile because the polling worker thread reads it while callbacks change it.
     */
    private volatile boolean isPolling = false;
    /**
     * Each startPolling bumps this, so a worker from an earlier start can tell it is stale.
     */
    private volatile int pollRound = 0;
    /**
     * Limits how many times an "unknown" SSID triggers another lookup.
     */
    private int unknownCount = 0;
    /**
     * A device hotspot must contain this prefix and also be exactly 9 characters long.
     */
    private String devicePrefix = "SK-";

    {
        // At construction deviceMac is still null, so this returns before counting a query or
        // sending anything.
        checkOnline();
    }

    public AddDevicePresenter(AddDeviceView mView) {
        super(mView);
    }
    /**
     * Dismisses both dialogs and nulls the fields, so the next show builds fresh dialogs.
     */
    private void clearDialogs() {
        if(scanPopup!=null){
            scanPopup.dismiss();
            scanPopup =null;
        }
        if(confirmDialog!=null){
            confirmDialog.dismiss();
            confirmDialog=null;
        }
    }


    /**
     * Starts only when no countdown exists, so entering page 2 again does not stack timers; the
     * view is shown 30 before the first tick arrives.
     */
    private void startCountdown() {
        if(countdownTimer==null){
            myHandler.sendInt(1001,"time",30);

            countdownTimer = new CountdownThread(30, (count, running) -> onCountdownTick(count, running));
        }

    }

    private void stopCountdown() {
        if(countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer=null;
        }

    }

    /**
     * Asks the cloud whether the device MAC is online, counting each call in queryCount. A status
     * of 0 stops the countdown and posts 1004, which shows status type 2. Any other status or a
     * failed request shows the failure dialog only from the second query on. For example, the
     * first "not online" answer is ignored and the second one aborts.
     */
    private void checkOnline() {

            try {
                if (deviceMac == null) return;
                queryCount++;
                RetrofitRequest.getInstance().checkGatewayOnline(deviceMac, new IabsRequestBack<GatewayOnlineJudge>() {
                    @Override
                    public void onRequestSuccess(GatewayOnlineJudge obj) {
                        super.onRequestSuccess(obj);
                        if (obj.getStatus() == 0) {
                            QLog.info("设备连接成功");
                            stopCountdown();
                            myHandler.sendEmpty(1004);
                        } else if (queryCount >= 2) {
                            QLog.debug("外网查询不到，表示设备连接失败:" + obj.toString());
                            showAbnormalDialog(getString(R.string.add_connect_abnormal_tips), "");
                            stopCountdown();
                        }

                    }

                    @Override
                    public void onRequestFail(String requestUrl, String resultDesc) {
                        super.onRequestFail(requestUrl, resultDesc);
                        QLog.debug("外网查询不到，表示设备连接失败:" + resultDesc);

                        if(queryCount>=2){
                            showAbnormalDialog(getString(R.string.add_connect_abnormal_tips), "");
                            stopCountdown();
                        }

                    }
                });
            } catch (Exception ex) {
                // Only exceptions thrown while issuing the request land here; errors inside the
                // callbacks do not.
                new ErrorReporter<>("查询设备是否成功请求 出错：",ex).toast(getString(R.string.add_init_err));
            }


    }

    /**
     * After 1000 ms, message 3002 asks for the current SSID, which comes back through
     * onCurrentSsid.
     */
    private void scheduleScan() {
        if(myHandler!=null)
        myHandler.postWhat(3002,1000);
    }

    /**
     * Shows the page for the given number and records it in step, which onNextStep uses to choose
     * the next page.
     */
    private void switchPage(int page){
        QLog.info("当前需要跳转的页面："+page);
        switch (page) {
            case 1:
                getView().showSearchPage();
                break;

            case 2:
                getView().showLoadingPage();
                startCountdown();
                // Set before the scan so its result runs the device search even if a device was
                // found before.
                scanRequested = true;
                WifiApiUtils.getInstance().startScan();

                break;

            case 3:
                stopCountdown();
                getView().showWaitPage();
                break;

            case 4:
                stopCountdown();
                getView().showSuccessPage();
                break;

            case 5:
                getView().showWifiConnected();
                break;

        }
        // Recorded after the switch, so unknown numbers still change step without changing the
        // view.
        step=page;
    }

    /**
     * Tick handler of the 30-count search countdown; running is false on the final call.
     */
    private void onCountdownTick(int count, boolean running) {

            if (running) {
                myHandler.sendInt(1001,"time",count);
                //开启wifi扫描
                if (count % 15 == 0){
                    QLog.info(" 扫描次数："+count);
                    scanRequested = true;
                    wifiApi.startScan();
                }

            } else {
                stopCountdown();

                // If the device was found, message 1003 has already moved to page 4, so only a
                // miss leads to the failure page.
                if (!deviceFound) {
                    // 30秒超时进入失败页面
                    myHandler.sendEmpty(1002);
                }
            }
    }

    /**
     * Closes the picker and puts the chosen network name into the view.
     */
    private void onScanItemSelected(ScanResult item, WifiListDialog dialog) {

            clearDialogs();
            getView().showWifiName(item.SSID);

    }


    /**
     * Acts only when its 3-count countdown ends, reading the device serial as request type 1.
     */
    private void onReadDataResult(int count, boolean running) {

            if (!running) {
                // 读取数据   、读取当前状态
                HttpJson request = new HttpJson()
                        .put("cmd_body", "read_data0")
                        .put("cmd_status", "");

                String jsonString = request.toJsonString();

                // 发送网络请求
                sendRequest(jsonString,1);
            }

    }


    /**
     * Runs two cloud checks in one 10-count window, one at count 5 and one at the end, which
     * matches the two-query limit in checkOnline.
     */
    private void onWifiStateTick(int count, boolean running) {
        if (count == 5){
            checkOnline();
        }

            if (!running) {
                checkOnline();
                stopCountdown();
            }

    }

    /**
     * Replaces any running countdown with a 10-count one that drives onWifiStateTick.
     */
    private void startShortCountdown() {

        if(countdownTimer!=null){
            stopCountdown();
        }
        countdownTimer = new CountdownThread(10, (count, running) -> onWifiStateTick(count,running));
    }

    /**
     * Returns early when polling was stopped between the worker's check and this call.
     */
    private void pollNetStatus() {
        if(!isPolling) return;

        // 查询网络状态
        HttpJson request = new HttpJson()
                .put("cmd_body", "net_status")
                .put("cmd_status", "");

        String jsonString = request.toJsonString();

        // 发送网络请求
        sendRequest(jsonString,3);


    }

    /**
     * Posts a JSON command to the device and handles the answer by type: 1 is read_data0, 2 is
     * write_data, 3 is net_status and 4 is exit_web. Success paths chain to the next step, while
     * failures either retry the same body or handle a lost link to the device.
     */
    private void sendRequest(String body,final int type){

            try {
                QLog.info("网络请求："+type);
                RetrofitRequest.getInstance().requestNet(body,new IabsRequestBack<DeviceHttpRequestEntity>() {

                    @Override
                    public void onRequestSuccess(DeviceHttpRequestEntity obj) {
                        super.onRequestSuccess(obj);

                            // Any successful answer, of any type, clears the retry count.
                            retryCount = 0;
                            QLog.info("获取数据成功"+obj.toString());
                            String tip="";
                            switch (type){
                                case 1:
                                    String devMac = obj.getHs_id_dev_sn();
                                    // Keeps the last 12 characters; a 16-character serial yields
                                    // characters 4 to 15.
                                    deviceMac = devMac.substring(devMac.length()-12,devMac.length());
                                    QLog.info("当前设备的Mac："+deviceMac);
                                    sendConfig();
                                    break;
                                case 2:
                                    // The sent body is parsed back so that each echoed field can
                                    // be compared with what was written.
                                    JSONObject bodyJson = JSON.parseObject(body);
                                    // 验证配置是否成功
                                    if (obj.getId_wifi_psw().equals(bodyJson.getString("id_wifi_psw")) &&
                                            obj.getId_wifi_ssid().equals(bodyJson.getString("id_wifi_ssid")) &&
                                            obj.getId_server_type().equalsIgnoreCase(bodyJson.getString("id_server_type")) &&
                                            obj.getId_server_addr().equals(bodyJson.getString("id_server_addr")) &&
                                            obj.getId_server_port().equals(bodyJson.getString("id_server_port"))) {


                                        QLog.info("配置信已经发送到设备中 成功");
                                        isConfigSent = true;
                                        failCount=0;
                                        startPolling();

                                    } else {

                                        QLog.debug(failCount+"——配置信已经发送到设备中 失败");
                                        failCount++;
                                        // Mismatches 1 to 5 resend the settings; the sixth stops
                                        // resending, and the check after the switch shows the
                                        // dialog.
                                        if (failCount <= 5) {

                                            sendConfig();

                                        }
                                        tip=getString(R.string.add_device_wifi_state_3);

                                    }

                                    break;
                                case 3:
                                    // Answers that arrive after polling stopped are dropped before
                                    // any state changes.
                                    if(!isPolling) return;

                                    // 解析网络状态
                                    if (obj.getId_wifi_code().equals("1")) {
                                        // 密码错误
                                        psdError = true;
                                        isPolling = false;
                                        wifiConnected = false;
                                        isConfigSent =false;
                                        MyToast.show(getString(R.string.add_device_wifi_state_1_1));
                                        getView().showStatus(1,0,getString(R.string.add_device_wifi_state_1_1));
                                        return;
                                    }
                                    // Only both codes being "4" finish setup; any other
                                    // combination is counted as an unfinished poll below.
                                    if (obj.getId_wifi_code().equals("4") && obj.getId_server_code().equals("4")){
                                        // 成功连接服务器并关闭网页
                                        isSendInitThree = true;
                                        psdError = false;
                                        isPolling = false;
                                        failCount=0;
                                        // 发送退出web 请求
                                        HttpJson request = new HttpJson()
                                                .put("cmd_body", "exit_web")
                                                .put("cmd_status", "");

                                        String jsonString = request.toJsonString();

                                        sendRequest(jsonString,4);
                                        // 等待界面关闭
                                        countdownTimer = new CountdownThread(3, (count, running) -> onExitWebTick(count,running));
                                        break;
                                    }
                                    // The tip carries both raw codes, so the dialog shows the
                                    // state the device was stuck in.
                                    tip=getString(R.string.add_device_wifi_state_4)+"————"+obj.getId_wifi_code()+obj.getId_server_code();
                                    failCount++;


                            }

                            // Shared by every type: the sixth config mismatch or the sixth
                            // unfinished poll stops polling and shows the dialog with the last
                            // tip.
                            if(failCount>5){
                                isPolling = false;
                                QLog.debug("轮训次数大于3此：抛异常");
                                showAbnormalDialog(getString(R.string.add_connect_abnormal_tips)+"\n"+"错误提示："+tip, "");
                            }


                    }

                    @Override
                    public void onRequestFail(String requestUrl, String resultDesc) {
                        super.onRequestFail(requestUrl, resultDesc);
                        QLog.info("获取数据失败"+resultDesc);

                            // These messages are treated as a lost link to the device hotspot
                            // rather than an ordinary failure.
                            if (resultDesc.contains("Machine is not on the network")||resultDesc.contains("/192.168.90.1:80")){
                                QLog.info(String.format("启动重连机制：psdError=%b, isReconnect=%b, isSenInitThree=%b",

                                        psdError, isReconnect, isSendInitThree));
                                isPolling = false;

                                // Only one automatic rejoin per lost link, and none after a
                                // password error or once exit_web is under way.
                                if (!psdError && !isReconnect && !isSendInitThree) {
                                    isReconnect = true;
                                    if (wifiConnected){
                                        if (deviceSsid.contains(devicePrefix)){
                                            QLog.debug(" 设备热点连接中————突然断开了");
                                            wifiConnected = false;
                                            wifiApi.connectWifi(deviceSsid,"",WifiApiUtils.TYPE_NO_PASSWORD);
                                        }
                                    }
                                    retryCount = 0;

                                }
                            }
                            else{
                                // Trace: the first failure resends with retryCount at 0 and then
                                // sets it to 1, and so on until the fourth failure finds 3 and
                                // gives up. That makes four attempts in all.
                                if (retryCount == 3) {
                                    retryCount = 0;
                                    if (type ==3) isPolling = false;
                                    QLog.debug(" 网络请求超时或其他异常错误，提示用户， 退出配网操作界面");
                                    // A status poll that gives up moves the phone back to the
                                    // saved network so the cloud check can decide the outcome.
                                    if (type ==3){
                                        isSwitchingWifi =true;
                                        // Already on the saved network, the cloud checks start
                                        // directly instead of rejoining.
                                        if (currentSsid.equals(ConstantVariable.getInstance().wifiName)){
                                            startShortCountdown();
                                        }
                                        else if (wifiApi != null) {
                                            wifiApi.connectSavedWifi(ConstantVariable.getInstance().wifiName);
                                        }
                                    }
                                    else{
                                        showAbnormalDialog(getString(R.string.add_connect_abnormal_tips), "");
                                    }
                                } else {
                                    // 递归重试
                                    sendRequest(body,type);
                                    retryCount++;
                                }
                            }

                    }
                });
            } catch (Exception ex) {
                showAbnormalDialog(getString(R.string.add_init_err)+"\n错误提示："+ex.getMessage(),"");
                new ErrorReporter<>("网络请求 出错：",ex);
            }



    }

    private void onExitWebTick(int count, boolean running) {

        if (!running) {
            // Back on the saved Wi-Fi, onCurrentSsid starts the cloud check, whose answer moves on.
            isSwitchingWifi = true;
            if (wifiApi != null) {
                wifiApi.connectSavedWifi(ConstantVariable.getInstance().wifiName);
            }
            if (countdownTimer != null) {
                stopCountdown();
            }
        }
    }


    /**
     * Writes the home Wi-Fi credentials and the server address, type and port to the device as
     * request type 2.
     */
    private void sendConfig() {
        // 写入wifi和服务器配置
        String serverType = "Customize";
        // Two known server addresses map to CHINA, one maps to USA and any other stays Customize.
        // Case 2 compares the echoed type case-insensitively.
        if (MyGlobal.serverurl.equals("http://wecontrol.vendor.example/") || MyGlobal.serverurl.equals("http://test.vendor.example/")){
            serverType = "CHINA";
        }
        else if (MyGlobal.serverurl.equals("http://gb.vendor.example/")){
            serverType = "USA";
        }
        HttpJson request = new HttpJson()
                .put("cmd_body", "write_data")
                .put("cmd_status", "")
                .put("id_wifi_ssid", wifiSsid)
                .put("id_wifi_psw", wifiPassword)
                .put("id_server_type", serverType)
                .put("id_server_addr", MyGlobal.serverurl)
                .put("id_server_port", MyGlobal.getPort(MyGlobal.serverurl));



        String jsonString = request.toJsonString();
        QLog.info(" 将信息发送到设备: "+wifiSsid);
        // 发送网络请求
        sendRequest(jsonString,2);
    }


    /**
     * Starts a worker that calls pollNetStatus every 5 seconds while isPolling stays true.
     */
    private void startPolling() {

            try {
                isPolling = true;
                // Captured per start; the stale-worker check below compares it with the latest
                // round.
                final int round = ++pollRound;
                CachedThreadPoolUtils.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        while (isPolling) {
                            try {
                                QLog.info(" 轮询中..............");
                                Thread.sleep(5000);
                                // A worker of an earlier start that wakes after a restart leaves polling to the new one.
                                if (round != pollRound) return;
                                pollNetStatus();
                            } catch (InterruptedException e) {
                                // An interrupt ends the loop by clearing isPolling and reports the
                                // failure.
                                isPolling = false;
                                showAbnormalDialog(getString(R.string.add_connect_abnormal_tips), "");
                                QLog.debug("轮训定时出错："+e);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                new ErrorReporter<>("轮询开始 出错：",e).toast(getString(R.string.add_init_err));
            }


    }

    /**
     * Stops polling and the countdown, returns the phone to the saved network and releases the
     * Wi-Fi helper.
     */
    public void onExitPage() {
        isPolling = false;
        stopCountdown();
        if (wifiApi != null) {
            wifiApi.connectSavedWifi(ConstantVariable.getInstance().wifiName);
            wifiApi.release();
        }
    }
    /**
     * Builds the picker on first use and afterwards only refreshes its list.
     */
    public void showScanList(){
        if(scanPopup==null){
            scanPopup = new WifiListDialog(getViewContext(), scanResults,(item, dialog)->{
                onScanItemSelected(item,dialog);
            }).show();

        }else{
            scanPopup.setResults(scanResults);
        }

    }


    /**
     * Must run before anything that uses the wifiApi field. It registers this presenter for Wi-Fi
     * events, turns Wi-Fi on and asks for the current SSID one second later.
     */
    public void initWifi() {
            try{
                wifiApi = WifiApiUtils.getInstance();
                wifiApi.init(getViewContext(),this);
                WifiApiUtils.getInstance().openWifi();
                scheduleScan();
            }catch(Exception ex){
                new ErrorReporter<>("initWifi 出错：",ex).toast( getString(R.string.add_init_err));
            }

    }

    /**
     * Handles a completed join below Android 10; Android 10 and later arrive through
     * onConnectedAndroid10 with the same logic.
     */
    @Override
    public void onConnected() {

            try{
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    QLog.info(wifiConnected+":androdi10已下_ wifi 连接成功:"+deviceFound);
                    // Acts only on the first join after the device was found, guarded by
                    // wifiConnected.
                    if (!wifiConnected && deviceFound) {
                        WifiApiUtils.getInstance().reportCurrentWifi();

                        wifiConnected = true;
                        isReconnect = false;
                        // A rejoin after the settings were accepted resumes polling, unless
                        // exit_web is already under way.
                        if (isConfigSent){
                            if (!isSendInitThree)
                            startPolling();
                        }
                        else {

                        // The first join reads the device data: message 3001 after 1000 ms starts
                        // a 3-count countdown that sends read_data0.
                        myHandler.postWhat(3001,1000);

                        }
                    }
                }
            }catch(Exception ex){
                new ErrorReporter<>("onConnectSuccess 出错：",ex).toast( getString(R.string.add_init_err));
            }

    }

    @Override
    public void onDisconnected() {
        QLog.debug("onConnectFail");
    }

    /**
     * Records the current SSID and reacts according to phase. While switching back, reaching the
     * saved network starts the cloud checks. Otherwise it either confirms the device hotspot or
     * stores the home network name.
     */
    @Override
    public void onCurrentSsid(String ssid) {
            try{
                QLog.info(String.format("当前连接wifi名称:%s, deviceConnect:%b",ssid,deviceFound ));
                currentSsid = ssid;
                if (isSwitchingWifi) {
                    if (ssid.equals(ConstantVariable.getInstance().wifiName)) {
                        startShortCountdown();
                    }
                } else {
                    // For example, "SK-" plus six characters is taken as the device hotspot.
                    if ((ssid.contains(devicePrefix) && ssid.length() == 9)) {
                        getView().showConnectResult(true);
                    } else if (!deviceFound) {
                        if (ssid.contains("unknown")) {
                            // Values 0 to 3 each trigger another lookup, so four retries happen
                            // before the toast.
                            if (unknownCount <= 3) {
                                unknownCount++;
                                scheduleScan();
                            }
                            else {
                                MyToast.show(getViewContext().getString(R.string.add_device_wifi_state_2));
                            }
                        } else {
                            // Stored as the saved network that connectSavedWifi later returns to.
                            ConstantVariable.getInstance().wifiName = ssid;
                            getView().showWifiName(ssid);
                        }

                    }
                }
            }catch(Exception ex){
                new ErrorReporter<>("onCurrentWIFISSID 出错：",ex).toast( getString(R.string.add_init_err));
            }

    }

    /**
     * Android 10 and later counterpart of onConnected, with the same first-join guard and the same
     * branching.
     */
    @Override
    public void onConnectedAndroid10() {
            try{
                QLog.info(wifiConnected+":androdi10_ wifi 连接成功:"+deviceFound);
                if (!wifiConnected  && deviceFound) {
                    WifiApiUtils.getInstance().reportCurrentWifi();

                    wifiConnected = true;
                    isReconnect = false;
                    if (isConfigSent){
                        if (!isSendInitThree)
                        startPolling();
                    }
                    else {
                        myHandler.postWhat(3001,1000);
                    }
                }
            }catch(Exception ex){
                new ErrorReporter<>("onConnectSuccessAndroid10 出错：",ex).toast( getString(R.string.add_init_err));
            }

    }



    /**
     * Rebuilds the picker list from each scan and searches the same results for the device
     * hotspot.
     */
    @Override
    public void onScanResults(List<ScanResult> results) {
            try{
                scanResults.clear();
                // 过滤掉设备热点，只保留普通wifi
                for (ScanResult result : results) {
                    // Drops hidden networks and device hotspots, so the user can only choose a
                    // home network.
                    if (!result.SSID.isEmpty() && !result.SSID.contains(devicePrefix)) {
                        scanResults.add(result);
                    }
                }
                if (scanPopup != null) {
                    showScanList();
                }

                // 查找设备

                    if (!deviceFound || scanRequested) {
                        // The search runs while no device is known or when a scan was explicitly
                        // requested, and the flag is consumed here.
                        scanRequested = false;
                        for (ScanResult scanResult : results) {
                            if (scanResult.SSID.contains(devicePrefix) && scanResult.SSID.length() == 9) {
                                QLog.info("找到设备" + scanResult.SSID);
                                deviceSsid = scanResult.SSID;
                                deviceFound = true;
                                // Message 1003 switches to page 4, which stops the search
                                // countdown.
                                myHandler.sendEmpty(1003);

                                break;
                            }
                        }
                        if (!deviceFound) {
                            QLog.info("没有找到设备");
                        }
                    }
            }catch(Exception ex){
                new ErrorReporter<>("onScanResult 出错：",ex).toast( getString(R.string.add_init_err));
            }

    }

    /**
     * Reports a failed join to the user and to the view.
     */
    @Override
    public void onConnectFailed() {
        MyToast.show(getViewContext().getString(R.string.add_connect_abnormal_tips));
        getView().showConnectResult(false);
    }



    /**
     * Advances the page flow from step. Pages 0 to 2 count up, so 0 goes to 1 and 1 goes to 2,
     * while page 3 steps back to 2 to search again. Page 4 opens Wi-Fi input, and page 5 returns
     * to page 4 after a password error or opens the config page otherwise.
     */
    public void onNextStep() {
        if (step == 5) {
            if (psdError){
                switchPage(4);
            }else {
                getView().showConfigPage();
            }
        } else if (step == 4) {
            // 验证WiFi信息
            QLog.info("wifi名称和密码的判断");
            getView().showWifiInputPage();
        }
        else {
            if (step == 3) {
                step --;
            }else {
                step ++;
            }
            switchPage(step);
        }
    }

    /**
     * Shows the exit dialog with the given message, replacing any existing one; both buttons
     * dismiss it.
     */
    public void showAbnormalDialog(String message,String cancelText) {
        // 清除现有对话框
        if(confirmDialog!=null)
        clearDialogs();
        confirmDialog = new TipsDialog(getViewContext())
                .setTip(message)
                .setTitle(getString(R.string.add_device_exit_title))
                .setButtons(getString(R.string.update_exit),cancelText)
                .show(new TipsDialog.ActionListener() {
                    @Override
                    public void onCancel(TipsDialog dialog) {
                        // Only a cancel button labelled 去设置 opens the system Wi-Fi settings.
                        if (dialog.getCancelText().equals("去设置")){
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                            getViewContext().startActivity(intent);
                            getView().showConfigPage();
                        }
                        clearDialogs();
                    }

                    @Override
                    public void onConfirm(TipsDialog dialog) {
                        clearDialogs();
                        getView().showConfigPage();
                    }
                });
    }

    /**
     * Needs a found device, because deviceSsid is used to join its hotspot, and initWifi must
     * already have set wifiApi.
     */
    public void onWifiCredentialsSet(String ssid, String password) {

        // 保存ssid和password
        wifiSsid = ssid;
        wifiPassword = password;
        switchPage(5);
        psdError = false;
        // Cleared so the upcoming connect callback counts as a fresh join.
        wifiConnected = false;
        wifiApi.connectWifi(deviceSsid,"",WifiApiUtils.TYPE_NO_PASSWORD);
    }


    /**
     * Handles handler messages: 3001 reads data, 3002 reports the SSID, 1111 resets to the search
     * page, 1001 updates the countdown, 1002 shows page 3, 1003 shows page 4 and 1004 shows
     * success status.
     */
    @Override
    public void onWhat(int what, Bundle data,String message) {
        super.onWhat(what, data,message);


            if(what==3001){
                new CountdownThread(3, (count, running) -> onReadDataResult(count,running));
            }
            else if(what==3002){
                if(isSendInitThree) return;
                WifiApiUtils.getInstance().reportCurrentWifi();
            }else if (what==1111){
                // The device state is reset only when the phone was on the hotspot; otherwise only
                // the page changes.
                if (wifiConnected){
                    deviceFound =false;
                    wifiConnected = false;
                    deviceMac = null;
                    retryCount=0;
                    failCount=0;
                }
                switchPage(1);
            }
        else{
                switch (what){
                    case 1001:
                        getView().showCountdown(data.getInt("time"));
                        break;
                    case 1002:
                        switchPage(3);
                        break;
                    case 1003:
                        switchPage(4);
                        break;
                    case 1004:
                        getView().showStatus(2,0,"");

                        break;

                }


            }




    }
}
