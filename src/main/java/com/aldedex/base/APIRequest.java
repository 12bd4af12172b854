/*
 * Declares the HTTP calls the app makes through Retrofit, which builds the implementation from
 * these annotations. Relative paths resolve against the base URL that the Retrofit instance is
 * built with. Most of them hit index.php and pick the server action through the c and a query
 * parameters. Observable returns need an RxJava call adapter and run when subscribed, while Call
 * returns hand back the raw ResponseBody for the caller to execute and parse. Methods that take
 * @Url, and those whose annotation holds a full address, do not use the base URL.
 */
package com.aldedex.base;

import com.aldedex.entity.AccountCancellationEntity;
import com.aldedex.entity.AppLogEntity;
import com.aldedex.entity.AppLogPopUpEntity;
import com.aldedex.entity.AppVersionListEntity;
import com.aldedex.entity.LoginEntity;
import com.aldedex.entity.MyNewObject;
import com.aldedex.entity.NewestAppVersion;
import com.aldedex.entity.SoftVersionUrlEntity;
import com.aldedex.entity.UserInfoTextEntity;
import com.aldedex.entity.UserMemberNewEntity;
import com.aldedex.entity.VerificationCodeEntity;
import com.rendara.fragment.distributionNetwork.DeviceHttpRequestEntity;
import com.rendara.fragment.distributionNetwork.GatewayOnlineJudge;
import com.rendara.fragment.record.WechatVoiceProcessingEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIRequest {
    /**
     * GET with no parameters; the converter registered on the Retrofit instance turns the response
     * into VerificationCodeEntity.
     */
    @GET("index.php?m=&c=Json&a=AreaCodeWeb")
    Observable<VerificationCodeEntity> getAreaCodeWeb();

    @POST("index.php?m=&c=app&a=sendEMail")
    Observable<MyNewObject> sendEMail(@Body RequestBody body);
    /**
     * Same action as sendEMail, but returns an unconverted Call, so the caller chooses execute or
     * enqueue, reads the body itself and must close it after use.
     */
    @POST("index.php?m=&c=app&a=sendEMail")
    Call<ResponseBody> sendEMail2(@Body RequestBody body);
    @POST("index.php?m=&c=app&a=sendSMS")
    Call<ResponseBody> sendSMS2(@Body RequestBody body);
    /**
     * The path starts with a query, so as a relative reference it keeps the base URL's path and
     * replaces only its query string.
     */
    @GET("?c=App&a=getSoftVersionUrl")
    Observable<SoftVersionUrlEntity> getSoftVersionUrl();
    /**
     * The opt argument is sent URL-encoded as the data query parameter.
     */
    @GET("index.php?m=&c=app&a=userMemberNew")
    Observable<UserMemberNewEntity> userMemberNew(@Query("data") String opt);
    @POST()
    Observable<WechatVoiceProcessingEntity> requestWechatVoiceProcessing(@Url String url, @Body RequestBody body);
    @POST("api/wx/gatewayOnlineJudge")
    Observable<GatewayOnlineJudge> gatewayOnlineJudge(@Body RequestBody body);

    //获取日志信息
    @POST("index.php?m=&c=app&a=getAppLog")
    Observable<AppLogEntity> getAppLog(@Body RequestBody body);
    //获取日志弹窗信息
    @POST("index.php?m=&c=app&a=getAppLogPopUp")
    Observable<AppLogPopUpEntity> getAppLogPopUp(@Body RequestBody body);
    //注销账号
    @POST("index.php?m=&c=app&a=accountCancellation")
    Observable<AccountCancellationEntity> accountCancellation(@Header("Cookie") String session, @Body RequestBody body);

    /**
     * Both version lookups send platform as a query parameter; Retrofit leaves a null platform out
     * of the URL.
     */
    @GET("index.php?m=&c=app&a=getAppVersionList")
    Observable<AppVersionListEntity> getAppVersionList(@Query("platform") String platform);
    @GET("index.php?m=&c=app&a=getNewestAppVersion")
    Observable<NewestAppVersion> getNewestAppVersion(@Query("platform") String platform);

    //apk下载
    @Streaming
    @GET  ()
    Call<ResponseBody> upDataDownload(@Url String url);
    /**
     * Same login action as getLogin, but the cookie string is sent unchanged as the Cookie header.
     */
    @POST("index.php?m=&c=app&a=login")
    Observable<LoginEntity> getLoginPhone(@Header("Cookie") String cookie,@Body RequestBody body);
    @POST("index.php?m=&c=app&a=login")
    Observable<LoginEntity> getLogin(@Body RequestBody body);

    /**
     * A full address in the annotation replaces the base URL for this call and the next one.
     */
    @POST("http://192.168.0.46:5000/api/open/ParamsEncryptionData")
    Observable<UserInfoTextEntity> ParamsEncryptionData(@Body RequestBody body);
    @POST("http://192.168.0.46:5000/api/open/InterfaceReinforcementVerification")
    Observable<UserInfoTextEntity> InterfaceReinforcementVerification(@Body RequestBody body);

    //设备局域网请求
    @POST("http://192.168.90.1/net")
    Observable<DeviceHttpRequestEntity> requestNet(@Body RequestBody body);

}
