/*
 * Declares the Retrofit HTTP endpoints for login, verification codes, registration, password
 * reset, heartbeat and device binding and sharing, each returning an RxJava Observable that emits
 * the parsed response bean. Most methods are GETs whose path is resolved against the Retrofit base
 * URL, with every argument sent as a query parameter named by its annotation. The methods ending
 * in ByUrl, plus requestIndex, instead take the whole target through @Url, so the caller builds
 * the path and query string itself. Most customer and device calls wrap their payload in BaseData,
 * while login, heartbeat, device lists and RTSP lookups map to dedicated beans.
 */
package com.galvarix.galvarix_api;

import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.bean.BindDevice;
import com.galvarix.galvarix_api.bean.HeartResult;
import com.galvarix.galvarix_api.bean.IndexData;
import com.galvarix.galvarix_api.bean.LoginCode;
import com.galvarix.galvarix_api.bean.LoginResult;
import com.galvarix.galvarix_api.bean.PushMessageBean;
import com.galvarix.galvarix_api.bean.RTSPMessageBean;
import com.galvarix.galvarix_api.bean.RegisterResult;
import com.galvarix.galvarix_api.bean.ShareDevice;

import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiService {
    /**
     * Each argument becomes a query parameter with the annotated name, and Retrofit leaves out a
     * query parameter whose argument is null.
     */
    @GET("aaa/ott/login")
    Observable<LoginResult> doLogin(@Query("userid") String userid, @Query("type") String type
    , @Query("MAC") String MAC, @Query("Authenticator") String Authenticator
    , @Query("apptype") String apptype, @Query("dataversion") String dataversion
    , @Query("softwareid") String softwareid, @Query("appversion") String appversion);

    /**
     * Uses the same path as doLogin but a different query set: it adds verificationCode,
     * anonymouslogin and stbId and drops appversion.
     */
    @GET("aaa/ott/login")
    Observable<LoginResult> doLoginByVerCode(@Query("userid") String userid, @Query("verificationCode") String verificationCode, @Query("type") String type
            , @Query("MAC") String MAC, @Query("Authenticator") String Authenticator
            , @Query("apptype") String apptype, @Query("anonymouslogin") String anonymouslogin
            , @Query("dataversion") String dataversion, @Query("softwareid") String softwareid
            , @Query("stbId") String stbId);

    @GET("aaa/ott/getLoginCode")
    Observable<LoginCode> getLoginCode(@Query("userid") String userid);

    /**
     * Sends the user token and a stream status string as query parameters and maps the reply to
     * HeartResult.
     */
    @GET("aaa/term/epgHeart")
    Observable<HeartResult> userHeart(@Query("userToken") String userToken
    ,@Query("streamStatus") String streamStatus);

    @Multipart
    @POST
    Observable<BaseData<String>> deleteDeviceEventsByUrl(@Url String url
    ,@Part("json") RequestBody json);

    @GET("aaa/customer/sendVerificationCode")
    Observable<BaseData<String>> getPhoneVerCode(@Query("mobile") String mobile);

    @GET("aaa/customer/checkVerificationCode")
    Observable<BaseData<String>> checkVerCode(@Query("mobile") String mobile, @Query("code") String code);

    /**
     * Sends both password and nPassword as query parameters together with the mobile number and
     * verification code.
     */
    @GET("aaa/customer/resetPass")
    Observable<BaseData<String>> resetPassWord(@Query("mobile") String mobile
            , @Query("verificationCode") String verificationCode
            , @Query("softwareid") String softwareid
            , @Query("appversion") String appversion
            , @Query("apptype") String apptype
            , @Query("password") String password
    , @Query("nPassword") String nPassword);

    @GET("aaa/customer/sendVerificationCodeToEmail")
    Observable<BaseData<String>> getEmailVerCode(@Query("email") String email);

    /**
     * The boolean areRanSun is written into the query string as "true" or "false".
     */
    @GET("aaa/customer/registerMKCAccount")
    Observable<BaseData<RegisterResult>> mobileRegister(@Query("mobile") String mobile, @Query("registerWay") String registerWay
            , @Query("verificationCode") String verificationCode, @Query("softwareid") String softwareid
            , @Query("dataversion") String dataversion, @Query("apptype") String apptype, @Query("areRanSun") boolean areRanSun);

    @GET("aaa/customer/registerCustomerEmail")
    Observable<BaseData<RegisterResult>> emailRegister(@Query("email") String email, @Query("verificationCode") String verificationCode
            , @Query("softwareid") String softwareid ,@Query("dataversion") String dataversion, @Query("apptype") String apptype
            , @Query("areRanSun") boolean areRanSun);
    /**
     * Unlike resetPassWord, this variant keys the account by email and sends no softwareid or
     * appversion.
     */
    @GET("aaa/customer/resetPassByEmail")
    Observable<BaseData<String>> resetEmailPassWord(@Query("verificationCode") String verificationCode
            , @Query("password") String password , @Query("nPassword") String nPassword
            , @Query("email") String email, @Query("apptype") String apptype);

    @GET("aaa/customer/setPasswordForMKC")
    Observable<BaseData<String>> updatePwd( @Query("userid") String userid, @Query("apptype") String apptype
            , @Query("password") String password);

    @GET
    Observable<BaseData<String>> checkBindingTokenByUrl(@Url String url);

    @GET
    Observable<BaseData<String>> setBindingTokenByUrl(@Url String url);

    @GET
    Observable<BindDevice> getBindDeviceByUrl(@Url String url);

    @GET
    Observable<ShareDevice> getShareDeviceByUrl(@Url String url);

    @GET
    Observable<BaseData<String>> setPwdByUrl(@Url String url);

    @GET
    Observable<RTSPMessageBean> getRTSPAddressByUrl(@Url String url);

    /**
     * Works like the ByUrl methods even though its name lacks the suffix; the response is parsed
     * as IndexData.
     */
    @GET
    Observable<IndexData> requestIndex(@Url String url);

    @GET
    Observable<PushMessageBean> getDeviceEventsByUrl(@Url String url);

    @GET("aaa/customer/checkIptvUserExists")
    Observable<BaseData<String>> checkUserExists(@Query("mobile") String mobile, @Query("apptype") String apptype
            , @Query("accountType") String accountType);

    /**
     * The device identifier is sent as ap_uuid here, whereas unbindApDevice sends it as uuid.
     */
    @GET("aaa/device/bind")
    Observable<BaseData<String>> bindApDevice(@Query("userid") String userid, @Query("password") String password
            , @Query("ap_uuid") String ap_uuid, @Query("deviceName") String deviceName
            , @Query("usertoken") String usertoken, @Query("token") String token);

    @GET("aaa/device/unbind")
    Observable<BaseData<String>> unbindApDevice(@Query("userid") String userid, @Query("password") String password
            , @Query("uuid") String uuid, @Query("usertoken") String usertoken);

    @GET("aaa/device/updDeviceName")
    Observable<BaseData<String>> modifyApDeviceName(@Query("userid") String userid, @Query("password") String password
            , @Query("ap_uuid") String ap_uuid, @Query("newName") String newName
            , @Query("usertoken") String usertoken);

    /**
     * Both sharing and unsharing identify the device by sn and the recipient by mobile.
     */
    @GET("aaa/device/shareDevice")
    Observable<BaseData<String>> shareIPCDevice(@Query("mobile") String mobile, @Query("sn") String sn
            , @Query("appType") String appType, @Query("usertoken") String usertoken);

    @GET("aaa/device/shareDevicesForSTB")
    Observable<BaseData<String>> shareIPCDeviceForStb(@Query("usertoken") String usertoken, @Query("sn") String sn
            , @Query("devicesList") String devicesList, @Query("token") String token);

    /**
     * The int type is written into the query string as its decimal text.
     */
    @GET("aaa/device/unShareDevice")
    Observable<BaseData<String>> cancelShareIPCDevice(@Query("mobile") String mobile, @Query("sn") String sn
            , @Query("appType") String appType, @Query("usertoken") String usertoken
    , @Query("type") int type);
}
