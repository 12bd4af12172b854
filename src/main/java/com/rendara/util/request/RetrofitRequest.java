/*
 * Wraps one shared APIRequest service for the app's server calls: each public method builds a
 * request body, calls the matching service method and reports the outcome to an IabsRequestBack.
 * The service and base URL sit in static fields. getInstance builds them from MyGlobal.serverurl
 * and changeBaseUrl rebuilds them, so one of the two must have run with a usable URL before any
 * request method is called. Observable calls run on the io scheduler and deliver on the main
 * thread, sendEmail and sendSms use Retrofit enqueue, and downloadFile builds its own progress
 * service and passes the response through DownloadCallback into writeResponseToFile.
 */
package com.rendara.util.request;

import io.reactivex.functions.Consumer;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.aldedex.base.APIRequest;
import com.aldedex.entity.AccountCancellationEntity;
import com.aldedex.entity.AppLogEntity;
import com.aldedex.entity.AppLogPopUpEntity;
import com.aldedex.entity.AppVersionListEntity;
import com.aldedex.entity.LoginEntity;
import com.aldedex.entity.MyNewObject;
import com.aldedex.entity.MyObject;
import com.aldedex.entity.NewestAppVersion;
import com.aldedex.entity.SoftVersionUrlEntity;
import com.aldedex.entity.UserMemberNewEntity;
import com.aldedex.entity.VerificationCodeEntity;
import com.aldedex.global.MyGlobal;
import com.aldedex.login.ClassSendGetVerification;
import com.aldedex.login.ClassSendLoginAccount;
import com.aldedex.login.ClassSendLoginPhone;
import com.rendara.fragment.distributionNetwork.DeviceHttpRequestEntity;
import com.rendara.fragment.distributionNetwork.GatewayOnlineJudge;
import com.rendara.fragment.record.WechatVoiceProcessingEntity;
import com.rendara.util.QLog;
import com.rendara.util.request.retrofit2.IRetrofitRequestCallBack;
import com.rendara.util.request.retrofit2.RetrofitRequestUtils;
import com.rendara.util.request.retrofit2.base.MyDataObserver;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import app.util.ErrorReporter;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class RetrofitRequest {

    private static String baseUrl = null;
    private static APIRequest apiService = null;
    private static RetrofitRequest instance;

    // 创建JSON请求体
    private RequestBody jsonBody(String json) {
        // Every JSON request in this class goes through here, so all of them are sent as
        // application/json with UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return body;
    }

    /**
     * initApi runs only when the instance is first created. If MyGlobal.serverurl was null at that
     * moment, apiService stays null until changeBaseUrl is called, because later getInstance calls
     * skip initApi.
     */
    public static RetrofitRequest getInstance() {
        if (instance == null) {
            instance = new RetrofitRequest();
            initApi();
        }
        return instance;
    }

    private static void initApi() {
        if (apiService == null) {
            String serverUrl_ = MyGlobal.serverurl;
            if (serverUrl_ != null) {
                baseUrl = serverUrl_;
                if (!baseUrl.contains("://")) {
                    baseUrl = "http://" + baseUrl;
                }
                RetrofitRequestUtils.setBaseUrl(baseUrl);
                apiService = RetrofitRequestUtils.getInstance().createRetrofitTrustAll(false)
                        .create(APIRequest.class);
            }
        }
    }

    /**
     * Replaces both baseUrl and apiService for every later request, using the same scheme rule as
     * initApi. Any exception, including the one a null argument raises at contains, is handed to
     * ErrorReporter instead of being thrown.
     */
    public static void changeBaseUrl(String serverurlNew) {
        try {
            if (apiService != null) {
                // The old service is dropped before the rebuild, so if a later step throws,
                // apiService is left null rather than pointing at the previous URL.
                apiService = null;
            }
            baseUrl = serverurlNew;
            if (!baseUrl.contains("://")) {
                baseUrl = "http://" + baseUrl;
            }
            RetrofitRequestUtils.getInstance().rebuildBuilder(baseUrl);
            apiService = RetrofitRequestUtils.getInstance().createRetrofitTrustAll(false)
                    .create(APIRequest.class);
        } catch (Exception e) {
            new ErrorReporter<>("更换请求路径出错", e);
        }
    }

    /**
     * 作用：统一线程处理
     */
    private <T> ObservableTransformer<T, T> applyScheduler() {
        // Network work subscribes on the io scheduler and results are observed on the main thread,
        // so MyDataObserver callbacks and the requestBack calls they make can touch views.
        ObservableTransformer<T, T> observableObservableTransformer = new ObservableTransformer<T, T>() {
            @SuppressWarnings("unchecked")
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread());
            }
        };
        return observableObservableTransformer;
    }

    /**
     * Streams the body into path, overwriting any existing file, and returns true only after every
     * chunk is written and flushed. An IOException while opening, reading or writing reports
     * onDownDataFail with the first prefix and returns false. An IOException while closing reaches
     * the outer catch, reports the second prefix and returns false, which replaces a true already
     * being returned.
     */
    final boolean writeResponseToFile(ResponseBody body, String path,
                                      IabsRequestBack<Object> iabsRequestBack) {
        try {
            File file = new File(path);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Read in 4096-byte chunks: a 10000-byte body arrives as 4096, 4096 and 1808
                // bytes, then read returns -1.
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    // Only read bytes are written, because the last chunk usually does not fill
                    // the buffer.
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                iabsRequestBack.onDownDataFail("下载error1 = " + e.toString());
                QLog.debug(e.toString());
                return false;
            } finally {
                // The streams are closed whether the copy succeeded or failed; either one can
                // still be null if opening failed.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // 关闭流失败
            iabsRequestBack.onDownDataFail("下载error2 = " + e.toString());
            QLog.debug(e.toString());
            return false;
        }
    }

    /**
     * Sends the password, user id, verification code and a fixed platform value as one JSON body,
     * with the token passed separately to the service. MyDataObserver decides between onSuccess
     * and onFailure, and each forwards to requestBack.
     */
    public void cancelAccount(String token, String pwd, String userId, String verification_code,
                              IabsRequestBack<AccountCancellationEntity> requestBack) {
        String jsonString = new HttpJson().put("password", pwd).put("user_id", userId).
                put("platform", "0").put("verification_code", verification_code).toJsonString();
        RequestBody body = jsonBody(jsonString);
        apiService.accountCancellation(token, body).compose(applyScheduler())
                .subscribe(new MyDataObserver<AccountCancellationEntity>() {

                    @Override
                    protected void onSuccess(AccountCancellationEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    /**
     * Uses a plain Consumer pair instead of MyDataObserver, so any Throwable becomes onRequestFail
     * with an empty code and the throwable's localized message. The uid is sent under the key gid.
     * The Disposable is discarded, which is why the CheckResult lint is suppressed.
     */
    @SuppressLint("CheckResult")
    public void checkGatewayOnline(String uid, IabsRequestBack<GatewayOnlineJudge> requestBack) {
        String jsonString = new HttpJson().put("gid", uid).toJsonString();
        RequestBody body = jsonBody(jsonString);
        apiService.gatewayOnlineJudge(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GatewayOnlineJudge>() {
                    @Override
                    public void accept(GatewayOnlineJudge o) throws Exception {
                        requestBack.onRequestSuccess(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        requestBack.onRequestFail("", throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * @param logType 类型
     */
    public void getAppLog(String logType, IabsRequestBack<AppLogEntity> requestBack) {
        // log_type carries the caller's logType unchanged, next to the fixed platform value.
        String jsonString = new HttpJson().put("platform", "0").
                put("log_type", logType).toJsonString();
        RequestBody body = jsonBody(jsonString);
        apiService.getAppLog(body).compose(applyScheduler())
                .subscribe(new MyDataObserver<AppLogEntity>() {

                    @Override
                    protected void onSuccess(AppLogEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    public void getAppLogPopUp(String updateTime, IabsRequestBack<AppLogPopUpEntity> requestBack) {
        // updateTime is sent as given under pop_dtime_later; no date formatting happens here.
        String jsonString = new HttpJson().put("platform", "0").
                put("pop_dtime_later", updateTime).toJsonString();
        RequestBody body = jsonBody(jsonString);

        apiService.getAppLogPopUp(body).compose(applyScheduler())
                .subscribe(new MyDataObserver<AppLogPopUpEntity>() {

                    @Override
                    protected void onSuccess(AppLogPopUpEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    public void getAppVersionList(IabsRequestBack<AppVersionListEntity> requestBack) {
        // The fixed platform value is passed straight to the service method, not inside a JSON
        // body.
        apiService.getAppVersionList("0").compose(applyScheduler())
                .subscribe(new MyDataObserver<AppVersionListEntity>() {

                    @Override
                    protected void onSuccess(AppVersionListEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    public void getAreaCode(IabsRequestBack<VerificationCodeEntity> requestBack) {
        apiService.getAreaCodeWeb().compose(applyScheduler())
                .subscribe(new MyDataObserver<VerificationCodeEntity>() {

                    @Override
                    protected void onSuccess(VerificationCodeEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    public void login(ClassSendLoginAccount loginAccount, IabsRequestBack<LoginEntity> requestBack) {
        // The whole ClassSendLoginAccount is serialised by fastjson, so the JSON field names
        // follow that class's properties.
        apiService.getLogin(jsonBody(JSON.toJSONString(loginAccount))).compose(applyScheduler())
                .subscribe(new MyDataObserver<LoginEntity>() {
                    @Override
                    protected void onSuccess(LoginEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    public void loginPhone(String accessToken, ClassSendLoginPhone loginPhone,
                           IabsRequestBack<LoginEntity> requestBack) {
        // The access token travels as a separate argument, while ClassSendLoginPhone is serialised
        // into the JSON body.
        apiService.getLoginPhone(accessToken, jsonBody(JSON.toJSONString(loginPhone))).
                compose(applyScheduler()).
                subscribe(new MyDataObserver<LoginEntity>() {

                    @Override
                    protected void onSuccess(LoginEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    public void getNewestAppVersion(IabsRequestBack<NewestAppVersion> requestBack) {
        apiService.getNewestAppVersion("0").compose(applyScheduler())
                .subscribe(new MyDataObserver<NewestAppVersion>() {

                    @Override
                    protected void onSuccess(NewestAppVersion o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    public void getSoftVersionUrl(IabsRequestBack<SoftVersionUrlEntity> requestBack) {
        apiService.getSoftVersionUrl().compose(applyScheduler())
                .subscribe(new MyDataObserver<SoftVersionUrlEntity>() {

                    @Override
                    protected void onSuccess(SoftVersionUrlEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void requestNet(String haasDeviceId, IabsRequestBack<DeviceHttpRequestEntity> requestBack) {
        // The device id is sent as a raw text/plain body, not as JSON. Failures are reported the
        // same way as in checkGatewayOnline.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"),
                haasDeviceId);
        apiService.requestNet(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceHttpRequestEntity>() {
                    @Override
                    public void accept(DeviceHttpRequestEntity o) throws Exception {
                        requestBack.onRequestSuccess(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        requestBack.onRequestFail("", throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * 处理语音命令
     */
    @SuppressLint("CheckResult")
    public void requestWechatVoiceProcessing(String uid, String voiceText, String voiceType,
                                             IabsRequestBack<WechatVoiceProcessingEntity> requestBack) {
        // The three values are sent as JSON under uid, voiceText and voiceType.
        String jsonString = new HttpJson().put("uid", uid).
                put("voiceText", voiceText).put("voiceType", voiceType).toJsonString();
        RequestBody body = jsonBody(jsonString);
        String wechatVoiceProcessingUrl;
        if (baseUrl.endsWith("/")) {
            wechatVoiceProcessingUrl = baseUrl.substring(0, baseUrl.length() - 1) +
                    ":5000/api/wx/wechatVoiceProcessing";
        } else {
            wechatVoiceProcessingUrl = baseUrl + ":5000/api/wx/wechatVoiceProcessing";
        }
        apiService.requestWechatVoiceProcessing(wechatVoiceProcessingUrl, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WechatVoiceProcessingEntity>() {
                    @Override
                    public void accept(WechatVoiceProcessingEntity o) throws Exception {
                        requestBack.onRequestSuccess(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        requestBack.onRequestFail("", throwable.getLocalizedMessage());
                    }
                });
    }

    public void sendEmail(String email, IabsRequestBack<MyNewObject> requestBack) {
        String jsonString = new HttpJson().put("email", email).toJsonString();
        RequestBody body = jsonBody(jsonString);

        // Every outcome is reported through onRequestSuccess as a MyNewObject whose success field
        // holds the string "true" or "false". The requestBack may be null, and each branch checks
        // this before calling it.
        apiService.sendEMail2(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyNewObject myNewObject = new MyNewObject();
                myNewObject.setSuccess("false");
                // A transport failure gets the "999_" prefix, which sets it apart from the HTTP
                // status prefix used for unsuccessful responses.
                myNewObject.setMsg("999_" + t.getLocalizedMessage());
                if (requestBack != null) {
                    requestBack.onRequestSuccess(myNewObject);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                MyNewObject myNewObject = new MyNewObject();
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    Headers headers = response.headers();
                    // OkHttp Headers.get returns the last Set-Cookie value only. split keeps the
                    // part before the first semicolon, so "SID=abc; Path=/" becomes "SID=abc".
                    String cookies = headers.get("Set-Cookie");
                    // No Set-Cookie leaves the cookie null, and cancelAccount then sends no Cookie header.
                    String cookie = cookies == null ? null : cookies.split(";")[0];
                    QLog.info("cookie:" + cookie);
                    try {
                        // string() reads the whole body and can be called only once, so it is kept
                        // in resBody for both parsing and logging.
                        String resBody = body.string();
                        MyObject myObject = JSON.parseObject(resBody, MyObject.class);
                        if (myObject.isSuccess()) {
                            myNewObject.setSuccess("true");
                            // On success the message carries the cookie rather than any server
                            // text.
                            myNewObject.setMsg(cookie);
                        } else {
                            myNewObject.setSuccess("false");
                            myNewObject.setMsg(myObject.getMessage());
                        }
                        QLog.info("body1:" + resBody);
                    } catch (IOException ex) {
                        QLog.debug("body2:" + ex.toString());
                        myNewObject.setSuccess("false");
                        myNewObject.setMsg(ex.toString());
                    }
                    if (requestBack != null) {
                        requestBack.onRequestSuccess(myNewObject);
                    }
                } else {
                    myNewObject.setSuccess("false");
                    // For example, a 500 response with the message "Internal Server Error" gives
                    // "500_Internal Server Error".
                    myNewObject.setMsg(response.code() + "_" + response.message());
                    if (requestBack != null) {
                        requestBack.onRequestSuccess(myNewObject);
                    }
                }
            }
        });
    }

    public void sendSms(ClassSendGetVerification verification, IabsRequestBack<MyNewObject> requestBack) {
        apiService.sendSMS2(jsonBody(JSON.toJSONString(verification))).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        MyNewObject myNewObject = new MyNewObject();
                        myNewObject.setSuccess("false");
                        myNewObject.setMsg("999_" + t.getLocalizedMessage());
                        if (requestBack != null) {
                            requestBack.onRequestSuccess(myNewObject);
                        }
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        MyNewObject myNewObject = new MyNewObject();
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            Headers headers = response.headers();
                            try {
                                String cookieAll = "";
                                Map<String, List<String>> map = headers.toMultimap();
                                List<String> stringList = map.get("Set-Cookie");
                                // The first Set-Cookie value containing PHPSESSID is taken whole,
                                // attributes included, unlike the single name=value pair that
                                // sendEmail keeps.
                                if (stringList != null && stringList.size() > 0) {
                                    for (String str : stringList) {
                                        if (str.contains("PHPSESSID")) {
                                            cookieAll = str;
                                            break;
                                        }
                                    }
                                }
                                MyObject myObject = JSON.parseObject(body.string(), MyObject.class);
                                // Success needs both a successful server reply and a found cookie.
                                // A successful reply without that cookie is still reported as
                                // "false", carrying the server's message.
                                if (myObject.isSuccess() && !cookieAll.isEmpty()) {
                                    myNewObject.setSuccess("true");
                                    myNewObject.setMsg(cookieAll);
                                } else {
                                    myNewObject.setSuccess("false");
                                    myNewObject.setMsg(myObject.getMessage());
                                }
                            } catch (IOException e) {
                                myNewObject.setSuccess("false");
                                myNewObject.setMsg(e.toString());
                            }
                            if (requestBack != null) {
                                requestBack.onRequestSuccess(myNewObject);
                            }
                        } else {
                            myNewObject.setSuccess("false");
                            myNewObject.setMsg(response.code() + "_" + response.message());
                            if (requestBack != null) {
                                requestBack.onRequestSuccess(myNewObject);
                            }
                        }
                        // Logs the message for every response, whichever branch set it, but not
                        // for transport failures.
                        QLog.warn("Set-Cookie = " + myNewObject.getMsg());
                    }
                });
    }

    /**
     * 文件下载
     */
    public void downloadFile(String url, String filePath, IabsRequestBack<Object> iabsRequestBack) {
        // A new service is built for each download so that its progress callback forwards to this
        // caller's onDownloadDataProgress. The shared apiService is not used, so the url given
        // here is requested as passed.
        APIRequest service = RetrofitRequestUtils.getInstance().createRetrofitWithProgress(new IRetrofitRequestCallBack.ProgressCallBack() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                iabsRequestBack.onDownloadDataProgress(bytesRead, contentLength, done);
            }
        }).create(APIRequest.class);
        Call<ResponseBody> call = service.upDataDownload(url);
        // DownloadCallback calls back into this instance, whose writeResponseToFile does the file
        // write on a pool thread.
        call.enqueue(new DownloadCallback(this, filePath, iabsRequestBack));
    }

    public void getUserMemberNew(String userInfo, IabsRequestBack<UserMemberNewEntity> requestBack) {
        // userInfo is passed straight to the service method with no JSON wrapping; the outcome is
        // handled by MyDataObserver, as in the other compose-based calls.
        apiService.userMemberNew(userInfo).compose(applyScheduler())
                .subscribe(new MyDataObserver<UserMemberNewEntity>() {

                    @Override
                    protected void onSuccess(UserMemberNewEntity o) {
                        requestBack.onRequestSuccess(o);
                    }

                    @Override
                    protected void onFailure(String retcode, String retdesc) {
                        requestBack.onRequestFail(retcode, retdesc);
                    }
                });
    }
}
