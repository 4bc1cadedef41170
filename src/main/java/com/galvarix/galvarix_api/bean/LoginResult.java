/*
 * Carries the fields of a login response as one mutable object: numeric ids, session and token
 * strings, primary and backup domains, server addresses with ports, several account and password
 * strings, and a set of URLs and times. Nothing here validates, converts or links fields, so each
 * setter stores its argument as given and each getter returns what was last stored. Reference
 * fields start as null and the int and long fields as 0 until set, so a caller reading before
 * population sees those defaults. Field and accessor spellings vary in case and underscores, which
 * decides the keys any name-based mapper uses.
 */
package com.galvarix.galvarix_api.bean;

/**
 * 登录结果Bean
 */
public class LoginResult {

    /**
     * returnCode is kept as text, so callers compare it as a string rather than numerically, and
     * it is null until set.
     */
    private String returnCode;
    /**
     * id, cpspid, customerid and iptvgroupid are primitive ints, so a value that was never set
     * cannot be told apart from a real 0.
     */
    private int id;
    private int cpspid;
    private String status;
    private String sessionid;
    private String userid;
    private String usertoken;
    private String epggroupnmb;
    /**
     * effectiveTime is the only long field; this class fixes no unit for the number, and a value
     * never set reads as 0.
     */
    private long effectiveTime;
    private int customerid;
    private int iptvgroupid;
    private String smp_stbid;
    /**
     * EPGOfflineUrl and the other fields that start with a capital (EventServerUrl,
     * EPGBookmarkUrl, EPGHeartUrl, EPGHeartTime, TokenUpdateUrl, TokenExpireTime, LogServerUrl)
     * keep that spelling, so a field-based mapper keys them with the capital; JavaBeans accessor
     * naming turns getEventServerUrl into eventServerUrl but keeps EPGOfflineUrl, because its
     * first two letters are both capitals.
     */
    private String EPGOfflineUrl;
    private String isReporting;
    private String managementdomain;
    private String category;
    private String description;
    /**
     * coturnport is a String while qserverport is an int, so the two ports are read and compared
     * differently, and changing either type changes what every caller of its getter and setter
     * must pass.
     */
    private String coturnport;
    private String ringLetterPassword;
    private String adUpdateTime;
    /**
     * Several settings come as a primary field and a matching backup field (epgdomain, ntpdomain,
     * upgradedomain, managementdomain); the class never chooses between them, so any fallback from
     * primary to backup is up to the caller.
     */
    private String epgdomainbackup;
    private String ntpdomainbackup;
    private String onlinestatus;
    private String modifyIpcAccountUrl;
    private String coturnip;
    private String ipcPassword;
    private String upgradedomain;
    private String qserverip;
    private String ipcAccount;
    private String ntpdomain;
    private String upgradedomainbackup;
    private String managementdomainbackup;
    private String installflag;
    private String password;
    private String EventServerUrl;
    private String romversion;
    private String coturnPassword;
    private String romupdateaddress;
    private String epgdomain;
    private String EPGBookmarkUrl;
    private String coturnUsername;
    private String useridForPayUrl;
    private String EPGHeartUrl;
    /**
     * EPGHeartTime and TokenExpireTime hold times as text, unlike effectiveTime, so any arithmetic
     * on them needs the caller to parse them first.
     */
    private String EPGHeartTime;
    private  String TokenUpdateUrl;
    private  String TokenExpireTime;
    /**
     * qserverport pairs with qserverip and, as an int, reads 0 when never set.
     */
    private int qserverport;
    private String LogServerUrl;

    public String getAdUpdateTime() {
        return adUpdateTime;
    }

    public String getCategory() {
        return category;
    }

    public String getCoturnPassword() {
        return coturnPassword;
    }

    public String getCoturnUsername() {
        return coturnUsername;
    }

    public String getCoturnip() {
        return coturnip;
    }

    public String getCoturnport() {
        return coturnport;
    }

    public int getCpspid() {
        return cpspid;
    }

    public int getCustomerid() {
        return customerid;
    }

    public String getDescription() {
        return description;
    }

    public String getEPGBookmarkUrl() {
        return EPGBookmarkUrl;
    }

    public String getEPGOfflineUrl() {
        return EPGOfflineUrl;
    }
    public String getEPGHeartUrl() {
        return EPGHeartUrl;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public String getEpgdomain() {
        return epgdomain;
    }

    public String getEpgdomainbackup() {
        return epgdomainbackup;
    }

    public String getEpggroupnmb() {
        return epggroupnmb;
    }

    public String getEventServerUrl() {
        return EventServerUrl;
    }

    public int getId() {
        return id;
    }

    public String getInstallflag() {
        return installflag;
    }

    public String getIpcAccount() {
        return ipcAccount;
    }

    public String getIpcPassword() {
        return ipcPassword;
    }

    public int getIptvgroupid() {
        return iptvgroupid;
    }

    public String getIsReporting() {
        return isReporting;
    }

    public String getManagementdomain() {
        return managementdomain;
    }

    public String getManagementdomainbackup() {
        return managementdomainbackup;
    }

    public String getModifyIpcAccountUrl() {
        return modifyIpcAccountUrl;
    }

    public String getNtpdomain() {
        return ntpdomain;
    }

    public String getNtpdomainbackup() {
        return ntpdomainbackup;
    }

    public String getOnlinestatus() {
        return onlinestatus;
    }

    public String getPassword() {
        return password;
    }

    public String getQserverip() {
        return qserverip;
    }

    public int getQserverport() {
        return qserverport;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getRingLetterPassword() {
        return ringLetterPassword;
    }

    public String getRomupdateaddress() {
        return romupdateaddress;
    }

    public String getRomversion() {
        return romversion;
    }

    public String getSessionid() {
        return sessionid;
    }

    /**
     * getSmp_stbid and setSmp_stbid keep the field's underscore, so the property name derived from
     * the accessors is also smp_stbid.
     */
    public String getSmp_stbid() {
        return smp_stbid;
    }

    public String getStatus() {
        return status;
    }

    public String getUpgradedomain() {
        return upgradedomain;
    }

    public String getUpgradedomainbackup() {
        return upgradedomainbackup;
    }

    public String getUserid() {
        return userid;
    }

    public String getUseridForPayUrl() {
        return useridForPayUrl;
    }

    public String getUsertoken() {
        return usertoken;
    }

    /**
     * Setters store their argument with no null or format check, so passing null clears a value
     * and an empty string is kept as it is.
     */
    public void setAdUpdateTime(String adUpdateTime) {
        this.adUpdateTime = adUpdateTime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCoturnPassword(String coturnPassword) {
        this.coturnPassword = coturnPassword;
    }

    public void setCoturnUsername(String coturnUsername) {
        this.coturnUsername = coturnUsername;
    }

    public void setCoturnip(String coturnip) {
        this.coturnip = coturnip;
    }

    public void setCoturnport(String coturnport) {
        this.coturnport = coturnport;
    }

    public void setCpspid(int cpspid) {
        this.cpspid = cpspid;
    }

    public void setCustomerid(int customerid) {
        this.customerid = customerid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The parameter has the same name as the field EPGBookmarkUrl, so only the this. prefix makes
     * the assignment reach the field; dropping it would assign the parameter to itself.
     */
    public void setEPGBookmarkUrl(String EPGBookmarkUrl) {
        this.EPGBookmarkUrl = EPGBookmarkUrl;
    }

    public void setEPGOfflineUrl(String EPGOfflineUrl) {
        this.EPGOfflineUrl = EPGOfflineUrl;
    }


    public void setEPGHeartUrl(String EPGHeartUrl) {
        this.EPGHeartUrl = EPGHeartUrl;
    }

    public String getEPGHeartTime() {
        return EPGHeartTime;
    }

    public void setEPGHeartTime(String EPGHeartTime) {
        this.EPGHeartTime = EPGHeartTime;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setEpgdomain(String epgdomain) {
        this.epgdomain = epgdomain;
    }

    public void setEpgdomainbackup(String epgdomainbackup) {
        this.epgdomainbackup = epgdomainbackup;
    }

    public void setEpggroupnmb(String epggroupnmb) {
        this.epggroupnmb = epggroupnmb;
    }

    public void setEventServerUrl(String EventServerUrl) {
        this.EventServerUrl = EventServerUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstallflag(String installflag) {
        this.installflag = installflag;
    }

    public void setIpcAccount(String ipcAccount) {
        this.ipcAccount = ipcAccount;
    }

    public void setIpcPassword(String ipcPassword) {
        this.ipcPassword = ipcPassword;
    }

    public void setIptvgroupid(int iptvgroupid) {
        this.iptvgroupid = iptvgroupid;
    }

    public void setIsReporting(String isReporting) {
        this.isReporting = isReporting;
    }

    public void setManagementdomain(String managementdomain) {
        this.managementdomain = managementdomain;
    }

    public void setManagementdomainbackup(String managementdomainbackup) {
        this.managementdomainbackup = managementdomainbackup;
    }

    public void setModifyIpcAccountUrl(String modifyIpcAccountUrl) {
        this.modifyIpcAccountUrl = modifyIpcAccountUrl;
    }

    public void setNtpdomain(String ntpdomain) {
        this.ntpdomain = ntpdomain;
    }

    public void setNtpdomainbackup(String ntpdomainbackup) {
        this.ntpdomainbackup = ntpdomainbackup;
    }

    public void setOnlinestatus(String onlinestatus) {
        this.onlinestatus = onlinestatus;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQserverip(String qserverip) {
        this.qserverip = qserverip;
    }

    /**
     * Any int is accepted, including negative values or values above 65535, because no port range
     * is enforced here.
     */
    public void setQserverport(int qserverport) {
        this.qserverport = qserverport;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setRingLetterPassword(String ringLetterPassword) {
        this.ringLetterPassword = ringLetterPassword;
    }

    public void setRomupdateaddress(String romupdateaddress) {
        this.romupdateaddress = romupdateaddress;
    }

    public void setRomversion(String romversion) {
        this.romversion = romversion;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setSmp_stbid(String smp_stbid) {
        this.smp_stbid = smp_stbid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpgradedomain(String upgradedomain) {
        this.upgradedomain = upgradedomain;
    }

    public void setUpgradedomainbackup(String upgradedomainbackup) {
        this.upgradedomainbackup = upgradedomainbackup;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUseridForPayUrl(String useridForPayUrl) {
        this.useridForPayUrl = useridForPayUrl;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public String getLogServerUrl() {
        return LogServerUrl;
    }

    /**
     * The assignment works without this. only because the parameter logServerUrl differs in case
     * from the field LogServerUrl. Renaming the parameter to LogServerUrl would make the line
     * assign the parameter to itself and leave the field unchanged. The same holds for
     * setTokenExpireTime and setTokenUpdateUrl below.
     */
    public void setLogServerUrl(String logServerUrl) {
        LogServerUrl = logServerUrl;
    }

    /**
     * Returns the string unparsed, so comparing it against a clock is left to the caller.
     */
    public String getTokenExpireTime() {
        return TokenExpireTime;
    }

    public void setTokenExpireTime(String tokenExpireTime) {
        TokenExpireTime = tokenExpireTime;
    }

    public String getTokenUpdateUrl() {
        return TokenUpdateUrl;
    }

    public void setTokenUpdateUrl(String tokenUpdateUrl) {
        TokenUpdateUrl = tokenUpdateUrl;
    }
}
