/*
 * The app's calls to its servers. Each method runs one ApiService request on an I/O thread and
 * hands the answer (or the failure) to the caller's Subscriber on Android's main thread. The AAA
 * calls go to RetrofitManager.BASE_URL; the special services (devices list, shares, binding check,
 * device events) live on port 8663 of the same host: their URLs are SPECIAL_BASE_URL (the AAA URL
 * without its last 5 characters, its port and "/") followed by one of the *_URL_END paths below.
 */
package com.galvarix.galvarix_api;

import com.galvarix.galvarix_api.bean.BaseData;
import com.galvarix.galvarix_api.bean.BindDevice;
import com.galvarix.galvarix_api.bean.HeartResult;
import com.galvarix.galvarix_api.bean.LoginCode;
import com.galvarix.galvarix_api.bean.LoginResult;
import com.galvarix.galvarix_api.bean.MessageDeleteBean;
import com.galvarix.galvarix_api.bean.PushMessageBean;
import com.galvarix.galvarix_api.bean.RegisterResult;
import com.galvarix.galvarix_api.bean.ShareDevice;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvofen.ipc.BuildConfig;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MKApi {

    /**
     * Root of the balance server, which answers GET aaa/balance/getRealAaaUrlByUserId?userid= with
     * the account's AAA URL as plain text. Runs and tests point it elsewhere.
     */
    public static String BALANCE_URL = "https://ipc-balance.vendor.example:8663/";

    /** AAA URL minus its last 5 characters ("8663/"); set by the sign-in screens. */
    public static String SPECIAL_BASE_URL = BALANCE_URL.substring(0, BALANCE_URL.length() - 5);

    /** GET ?userid=&usertoken= → BindDevice, the account's devices. */
    public static final String GET_BIND_DEVICE_URL_END = "8663/aaa/device/getBindingDevices";
    /** GET ?sn=&usertoken= → ShareDevice, the accounts a device is shared with. */
    public static final String GET_SHARE_DEVICE_URL_END = "8663/aaa/device/getShareDevices";
    /** GET ?usertoken=&token=<sequence id> → BaseData, result 1 and recordId = sn once the device has reported. */
    public static final String CHECK_BINDING_TOKEN_URL_END = "8663/aaa/device/checkBindingToken";
    /** GET ?usertoken=&time=yyyy-MM-dd HH:mm:ss&page=&pageSize= → PushMessageBean, newest first. */
    public static final String GET_DEVICE_EVENTS_URL_END = "8663/aaa/event/getDeviceEvents";
    /** RTSPMessageBean; no call of the app uses it. */
    public static final String GET_RTSP_ADDRESS_URL_END = "8663/aaa/device/getRTSPAddress";
    /**
     * Multipart POST, one part "json" = {"usertoken":..,"events":[{"event_id":..,"filename":..}]}
     * → BaseData, result 1 when deleted.
     */
    public static final String DELETE_DEVICE_EVENTS_URL_END = "8663/aaa/event/deleteDeviceEvents";

    public static String GET_BIND_DEVICE_URL = SPECIAL_BASE_URL + GET_BIND_DEVICE_URL_END;
    public static String GET_SHARE_DEVICE_URL = SPECIAL_BASE_URL + GET_SHARE_DEVICE_URL_END;
    public static String CHECK_BINDING_TOKEN_URL = SPECIAL_BASE_URL + CHECK_BINDING_TOKEN_URL_END;
    public static String GET_DEVICE_EVENTS_URL = SPECIAL_BASE_URL + GET_DEVICE_EVENTS_URL_END;
    public static String GET_RTSP_ADDRESS_URL = SPECIAL_BASE_URL + GET_RTSP_ADDRESS_URL_END;

    // Fixed values this app sends to the AAA server
    private static final String LOGIN_TYPE = "1";          // login: type
    private static final String APP_TYPE = "ipc";          // apptype / appType
    private static final String DATA_VERSION = "1";        // dataversion
    private static final String REGISTER_WAY = "mobile";   // registerMKCAccount: registerWay
    private static final boolean ARE_RAN_SUN = false;      // register calls: areRanSun

    private static <T> Subscription subscribe(Observable<T> observable, Subscriber<T> subscriber) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private static ApiService api() {
        return RetrofitManager.getApiService();
    }

    /** url with the given name/value pairs added as query parameters. */
    private static String withQuery(String url, String... namesAndValues) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            builder.addQueryParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return builder.build().toString();
    }

    /** Login credential: lower-case hex MD5 of the UTF-8 bytes of password + loginCode. */
    private static String authenticator(String password, String loginCode) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((password + loginCode).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Subscription getLoginCode(String userid, Subscriber<LoginCode> subscriber) {
        return subscribe(api().getLoginCode(userid), subscriber);
    }

    /** ip is not sent: the login call has no field for it. */
    public static Subscription doLogin(String userid, String password, String ip, String macOrSerial,
                                       String loginCode, String packName, String versionName,
                                       Subscriber<LoginResult> subscriber) {
        return subscribe(api().doLogin(userid, LOGIN_TYPE, macOrSerial, authenticator(password, loginCode),
                APP_TYPE, DATA_VERSION, packName, versionName), subscriber);
    }

    public static Subscription userHeart(String usertoken, String streamStatus, Subscriber<HeartResult> subscriber) {
        return subscribe(api().userHeart(usertoken, streamStatus), subscriber);
    }

    /** accountType "0" phone, "1" e-mail. */
    public static Subscription checkUserExists(String account, String accountType, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().checkUserExists(account, APP_TYPE, accountType), subscriber);
    }

    public static Subscription getPhoneVerCode(String mobile, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().getPhoneVerCode(mobile), subscriber);
    }

    public static Subscription getEmailVerCode(String email, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().getEmailVerCode(email), subscriber);
    }

    public static Subscription checkVerCode(String mobile, String code, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().checkVerCode(mobile, code), subscriber);
    }

    public static Subscription mobileRegister(String mobile, String verCode, String packName,
                                              Subscriber<BaseData<RegisterResult>> subscriber) {
        return subscribe(api().mobileRegister(mobile, REGISTER_WAY, verCode, packName, DATA_VERSION,
                APP_TYPE, ARE_RAN_SUN), subscriber);
    }

    public static Subscription emailRegister(String email, String verCode, String packName,
                                             Subscriber<BaseData<RegisterResult>> subscriber) {
        return subscribe(api().emailRegister(email, verCode, packName, DATA_VERSION, APP_TYPE, ARE_RAN_SUN),
                subscriber);
    }

    /** setPwdUrl is the full URL from RegisterResult.setPasswordForMKCURL; the password is added as ?password=. */
    public static Subscription setUserPwd(String setPwdUrl, String password, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().setPwdByUrl(withQuery(setPwdUrl, "password", password)), subscriber);
    }

    public static Subscription resetPassWord(String mobile, String packName, String verCode, String password,
                                             String confirmPassword, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().resetPassWord(mobile, verCode, packName, BuildConfig.VERSION_NAME, APP_TYPE,
                password, confirmPassword), subscriber);
    }

    public static Subscription resetEmailPassWord(String verCode, String password, String confirmPassword,
                                                  String email, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().resetEmailPassWord(verCode, password, confirmPassword, email, APP_TYPE), subscriber);
    }

    public static Subscription bindApDevice(String userid, String password, String sn, String deviceName,
                                            String usertoken, String sequenceId, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().bindApDevice(userid, password, sn, deviceName, usertoken, sequenceId), subscriber);
    }

    public static Subscription unbindApDevice(String userid, String password, String sn, String usertoken,
                                              Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().unbindApDevice(userid, password, sn, usertoken), subscriber);
    }

    public static Subscription modifyApDeviceName(String userid, String password, String sn, String newName,
                                                  String usertoken, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().modifyApDeviceName(userid, password, sn, newName, usertoken), subscriber);
    }

    public static Subscription shareIPCDevice(String account, String sn, String usertoken,
                                              Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().shareIPCDevice(account, sn, APP_TYPE, usertoken), subscriber);
    }

    /** The set-top box's account goes in query sn, the comma-separated device sns in devicesList. */
    public static Subscription shareIPCDeviceForStb(String usertoken, String shareAccount, String devicesList,
                                                    String token, Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().shareIPCDeviceForStb(usertoken, shareAccount, devicesList, token), subscriber);
    }

    public static Subscription cancelShareIPCDevice(String account, String sn, String usertoken, int type,
                                                    Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().cancelShareIPCDevice(account, sn, APP_TYPE, usertoken, type), subscriber);
    }

    public static Subscription getBindDevices(String userid, String usertoken, Subscriber<BindDevice> subscriber) {
        return subscribe(api().getBindDeviceByUrl(withQuery(GET_BIND_DEVICE_URL,
                "userid", userid, "usertoken", usertoken)), subscriber);
    }

    public static Subscription getShareDevices(String sn, String usertoken, Subscriber<ShareDevice> subscriber) {
        return subscribe(api().getShareDeviceByUrl(withQuery(GET_SHARE_DEVICE_URL,
                "sn", sn, "usertoken", usertoken)), subscriber);
    }

    public static Subscription checkBindingToken(String usertoken, String sequenceId,
                                                 Subscriber<BaseData<String>> subscriber) {
        return subscribe(api().checkBindingTokenByUrl(withQuery(CHECK_BINDING_TOKEN_URL,
                "usertoken", usertoken, "token", sequenceId)), subscriber);
    }

    public static Subscription getDeviceEvents(String usertoken, String time, int page, int pageSize,
                                               Subscriber<PushMessageBean> subscriber) {
        return subscribe(api().getDeviceEventsByUrl(withQuery(GET_DEVICE_EVENTS_URL, "usertoken", usertoken,
                "time", time, "page", String.valueOf(page), "pageSize", String.valueOf(pageSize))), subscriber);
    }

    public static Subscription deleteDeviceEvents(String usertoken, List<MessageDeleteBean> events,
                                                  Subscriber<BaseData<String>> subscriber) {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.addProperty("usertoken", usertoken);
        json.add("events", gson.toJsonTree(events));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(json));
        return subscribe(api().deleteDeviceEventsByUrl(SPECIAL_BASE_URL + DELETE_DEVICE_EVENTS_URL_END, body),
                subscriber);
    }
}
