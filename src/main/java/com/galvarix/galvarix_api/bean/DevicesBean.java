/*
 * Serializable mutable record for one device. It holds identity and session values, camera and
 * network settings, and client-side flags that track snapshot loading, first display and failed
 * attempts. Each setter stores its argument as given, with no validation and no link between
 * fields. increaseFailCount is the only method that derives a field from its own old value, and
 * resetFailCount overwrites that same counter. toString renders every instance field into one
 * string.
 */
package com.galvarix.galvarix_api.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class structure;
 * adding, removing or retyping a field changes it, and older serialized instances then fail to
 * deserialize with InvalidClassException.
 */
public class DevicesBean implements Serializable {
    /**
     * Limit of three failures; no method in this class compares failCount against it.
     */
    public static final int MAX_FAIL_COUNT = 3;//最多失败3次
    private int id;
    private String sn;
    private String onlineStatus;
    private String sessionid;
    private int type;
    private int bindType;
    private int iptvuserid;
    private String name;
    private String deviceInfo;
    /**
     * Starts at 0; increaseFailCount adds one, and resetFailCount replaces it with whatever value
     * it is given.
     */
    private int failCount;//失败次数
    /**
     * These client-side flags start false, and no setter here changes any flag other than its own,
     * so each one must be set on its own.
     */
    private boolean isSnapDone = false;//是否已查询过图片
    private boolean isShowSnap = false;//是否在图片查询完成时显示
    private boolean isFirstShow = false;//是否首次显示
    private boolean isFirstOnlineState = false;
    private String deviceCoverPath;//设备封面图
    private boolean isFirstShowDialog = false;

    /**
     * The device settings below are stored as raw ints and strings with no range or format check;
     * an unset int reads 0 and an unset string reads null.
     */
    private int blueLed;
    private int cameraEn;
    private int flipMode;
    private int greenLed;
    private String ipAddr;
    private int ircutMode;
    private String latestFmVer;
    private String localFmVer;
    private String mac;
    private String mdDuration;
    private int mdEnable;
    private int micEnable;
    private int mirrorMode;
    /**
     * Like sdcardInserted, this reads false until its setter runs.
     */
    private boolean needUpgrade;
    private int redLed;
    private boolean sdcardInserted;
    private String sdkVer;
    private int sensitive;
    private int spkVolume;
    private int video;
    private String timeZone;
    private String wifiName;
    private int wifiStrength;
    private String zoneAddr;
    /**
     * Kept as a String rather than a boolean, so any text is stored as received; it is read
     * through getIsFisheye and written through setIsFisheyeLens.
     */
    private String isFisheyeLens;
    /**
     * Nested object that is serialized along with the device; if it is non-null, its class must
     * implement Serializable, or writeObject throws NotSerializableException.
     */
    private StreamURLMessage urlMessage;

    public int getBindType() {
        return bindType;
    }

    public int getBlueLed() {
        return blueLed;
    }

    public int getCameraEn() {
        return cameraEn;
    }

    public String getDeviceCoverPath() {
        return deviceCoverPath;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getFlipMode() {
        return flipMode;
    }

    public int getGreenLed() {
        return greenLed;
    }

    public int getId() {
        return id;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public int getIptvuserid() {
        return iptvuserid;
    }

    public int getIrcutMode() {
        return ircutMode;
    }

    /**
     * Bean introspection maps this getter to a property named isFisheye and the setter to one
     * named isFisheyeLens, so the two appear as separate properties.
     */
    public String getIsFisheye() {
        return isFisheyeLens;
    }

    public String getLatestFmVer() {
        return latestFmVer;
    }

    public String getLocalFmVer() {
        return localFmVer;
    }

    public String getMac() {
        return mac;
    }

    public String getMdDuration() {
        return mdDuration;
    }

    public int getMdEnable() {
        return mdEnable;
    }

    public int getMicEnable() {
        return micEnable;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public String getName() {
        return name;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public int getRedLed() {
        return redLed;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    public int getSensitive() {
        return sensitive;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getSn() {
        return sn;
    }

    public int getSpkVolume() {
        return spkVolume;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getType() {
        return type;
    }

    public StreamURLMessage getUrlMessage() {
        return urlMessage;
    }

    public int getVideo() {
        return video;
    }

    public String getWifiName() {
        return wifiName;
    }

    public int getWifiStrength() {
        return wifiStrength;
    }

    public String getZoneAddr() {
        return zoneAddr;
    }

    /**
     * Adds one with no upper bound, so the count can pass MAX_FAIL_COUNT; starting from 0, three
     * calls give 3, which equals the limit.
     */
    public void increaseFailCount() {
        failCount++;
    }

    /**
     * Boolean getters for the is-prefixed fields reuse the field name, so this getter and
     * setFirstOnlineState form the property firstOnlineState.
     */
    public boolean isFirstOnlineState() {
        return isFirstOnlineState;
    }

    public boolean isFirstShow() {
        return isFirstShow;
    }

    public boolean isFirstShowDialog() {
        return isFirstShowDialog;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public boolean isSdcardInserted() {
        return sdcardInserted;
    }

    public boolean isShowSnap() {
        return isShowSnap;
    }

    public boolean isSnapDone() {
        return isSnapDone;
    }

    /**
     * Stores the argument as the new count rather than forcing zero: passing 0 clears it, and
     * passing 2 means one more increaseFailCount reaches MAX_FAIL_COUNT.
     */
    public void resetFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setBlueLed(int blueLed) {
        this.blueLed = blueLed;
    }

    public void setCameraEn(int cameraEn) {
        this.cameraEn = cameraEn;
    }

    public void setDeviceCoverPath(String deviceCoverPath) {
        this.deviceCoverPath = deviceCoverPath;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Drops the is prefix of the field, matching the isFirstOnlineState() getter.
     */
    public void setFirstOnlineState(boolean firstOnlineState) {
        isFirstOnlineState = firstOnlineState;
    }

    public void setFirstShow(boolean firstShow) {
        isFirstShow = firstShow;
    }

    public void setFirstShowDialog(boolean firstShowDialog) {
        isFirstShowDialog = firstShowDialog;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    public void setGreenLed(int greenLed) {
        this.greenLed = greenLed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public void setIptvuserid(int iptvuserid) {
        this.iptvuserid = iptvuserid;
    }

    public void setIrcutMode(int ircutMode) {
        this.ircutMode = ircutMode;
    }

    public void setIsFisheyeLens(String isFisheyeLens) {
        this.isFisheyeLens = isFisheyeLens;
    }

    /**
     * Unlike the other flag setters, this one keeps the Is prefix, so introspection pairs
     * isSnapDone() with the property snapDone but pairs this setter with isSnapDone.
     */
    public void setIsSnapDone(boolean snapDone) {
        isSnapDone = snapDone;
    }

    public void setLatestFmVer(String latestFmVer) {
        this.latestFmVer = latestFmVer;
    }

    public void setLocalFmVer(String localFmVer) {
        this.localFmVer = localFmVer;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMdDuration(String mdDuration) {
        this.mdDuration = mdDuration;
    }

    public void setMdEnable(int mdEnable) {
        this.mdEnable = mdEnable;
    }

    public void setMicEnable(int micEnable) {
        this.micEnable = micEnable;
    }

    public void setMirrorMode(int mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setRedLed(int redLed) {
        this.redLed = redLed;
    }

    public void setSdcardInserted(boolean sdcardInserted) {
        this.sdcardInserted = sdcardInserted;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    public void setSensitive(int sensitive) {
        this.sensitive = sensitive;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    /**
     * Pairs with isShowSnap() under the property showSnap.
     */
    public void setShowSnap(boolean showSnap) {
        isShowSnap = showSnap;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSpkVolume(int spkVolume) {
        this.spkVolume = spkVolume;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrlMessage(StreamURLMessage urlMessage) {
        this.urlMessage = urlMessage;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiStrength(int wifiStrength) {
        this.wifiStrength = wifiStrength;
    }

    public void setZoneAddr(String zoneAddr) {
        this.zoneAddr = zoneAddr;
    }

    /**
     * Covers every instance field in declaration order; the static MAX_FAIL_COUNT is left out.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null'; urlMessage
        // uses its own toString, or plain null.
        return "DevicesBean{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", onlineStatus='" + onlineStatus + '\'' +
                ", sessionid='" + sessionid + '\'' +
                ", type=" + type +
                ", bindType=" + bindType +
                ", iptvuserid=" + iptvuserid +
                ", name='" + name + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", failCount=" + failCount +
                ", isSnapDone=" + isSnapDone +
                ", isShowSnap=" + isShowSnap +
                ", isFirstShow=" + isFirstShow +
                ", isFirstOnlineState=" + isFirstOnlineState +
                ", deviceCoverPath='" + deviceCoverPath + '\'' +
                ", isFirstShowDialog=" + isFirstShowDialog +
                ", blueLed=" + blueLed +
                ", cameraEn=" + cameraEn +
                ", flipMode=" + flipMode +
                ", greenLed=" + greenLed +
                ", ipAddr='" + ipAddr + '\'' +
                ", ircutMode=" + ircutMode +
                ", latestFmVer='" + latestFmVer + '\'' +
                ", localFmVer='" + localFmVer + '\'' +
                ", mac='" + mac + '\'' +
                ", mdDuration='" + mdDuration + '\'' +
                ", mdEnable=" + mdEnable +
                ", micEnable=" + micEnable +
                ", mirrorMode=" + mirrorMode +
                ", needUpgrade=" + needUpgrade +
                ", redLed=" + redLed +
                ", sdcardInserted=" + sdcardInserted +
                ", sdkVer='" + sdkVer + '\'' +
                ", sensitive=" + sensitive +
                ", spkVolume=" + spkVolume +
                ", video=" + video +
                ", timeZone='" + timeZone + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", wifiStrength=" + wifiStrength +
                ", zoneAddr='" + zoneAddr + '\'' +
                ", isFisheyeLens='" + isFisheyeLens + '\'' +
                ", urlMessage=" + urlMessage +
                '}';
    }
}
