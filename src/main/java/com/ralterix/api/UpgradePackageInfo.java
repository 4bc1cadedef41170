/*
 * One entry of the app-upgrade description (see PullXmlService). Serializable because the newest
 * entry is kept as a bean in a preference.
 */
package com.ralterix.api;

import java.io.Serializable;

public class UpgradePackageInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets a bean stored in a preference still deserialize after
     * compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Compared with nothing here. UpgradeApi.downloadApk uses it to name the saved file, e.g. 18
     * gives upgrade_18.apk.
     */
    private int versionCode;
    private String versionName;
    private String description;
    /** 0 ask, 1 download at once on Wi-Fi, 2 no prompt on Wi-Fi. */
    private int updateMode;
    /**
     * The address downloadApk fetches the package from.
     */
    private String url;
    /**
     * Hex digest compared case-insensitively with the MD5 computed from the downloaded file. A
     * null value never matches.
     */
    private String md5;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String toString() {
        // Lists all six fields, with description last because it may be long.
        return "UpgradePackageInfo{versionCode=" + versionCode + ", versionName=" + versionName
                + ", updateMode=" + updateMode + ", url=" + url + ", md5=" + md5
                + ", description=" + description + "}";
    }
}
