/*
 * Shows and edits the settings of one camera reached over a P2P session. The device bean arrives
 * in the launching Intent, and its session id is passed to every P2pApi call. On start the
 * activity loads a time-zone table from XML and asks the device once for its current settings. The
 * JSON reply fills the switches, sliders and labels on the UI thread and unlocks the entries gated
 * by mIsAllowEnter. After that, each switch, slider or child-activity result pushes one change to
 * the device on its own AsyncTask, and EventBus events close the page when asked to or when an
 * upgrade starts.
 */
package com.jalvofen.ipc.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.mk.p2p.P2pApi;
import com.galvarix.galvarix_api.bean.DevicesBean;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.event.CloseSetMessageEvent;
import com.jalvofen.ipc.event.DeviceStateMessageEvent;
import com.jalvofen.ipc.util.AppUtil;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.ItemSeekbarLayout;
import com.jalvofen.ipc.widget.SettingAndAboutItem;
import com.jalvofen.ipc.widget.SettingSwitchCompat;
import com.jalvofen.ipc.widget.StatusBarUtil;
import com.jalvofen.ipc.widget.VolumeSeekbarLayout;
import com.jalvofen.ipc.widget.common.SureCancelDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SettingsActivity extends ToolbarActivity implements
        ItemSeekbarLayout.SeekbarCallback, VolumeSeekbarLayout.VolumeSeekbarCallback {
    /**
     * Bundle keys shared with the child activities started here; TIMEZONE_DISTEICT,
     * TIMEZONE_OFFSET, DEVICENAME and CAMERA_EN are also read back from their results in
     * onActivityResult.
     */
    public static final String DEVICE = "device";
    public static final String DEVICESESSIONID = "sessionid";
    public static final String DEVICESN = "devicesn";
    public static final String DEVICENAME = "devicename";
    public static final String UPDATEINFO = "updateinfo";
    public static final String CAMERA_EN = "camera_en";
    public static final String TIMEZONE_ADDR = "timezone_addr";
    public static final String TIMEZONE_DISTEICT = "timezone_disteict";
    public static final String TIMEZONE_OFFSET = "timezone_offset";
    private static final String VOLUME_STATE = "VOLUME_STATE";
    private static final String VOLUME_NAME = "VOLUME_NAME";
    /**
     * Request codes for startActivityForResult; onActivityResult matches them to know which result
     * extras to read.
     */
    public final static int MODIFY_DEVICE_NAME = 1;
    public final static int SET_TIME_ZONE = 2;
    public final static int SET_LANGUAGE_VOICE = 3;
    @BindView(R.id.camera_name)
    SettingAndAboutItem mCameraName;//摄像头名称
    @BindView(R.id.share_video)//共享视频
    SettingAndAboutItem mShareVideo;
    @BindView(R.id.infrared_line)//红外灯View
    View mInfraredLine;
    @BindView(R.id.infrared)//红外灯开关
    SettingSwitchCompat mInfrared;
    @BindView(R.id.pilot_lamp_line)//指示灯View
    View mPilotLine;
    @BindView(R.id.pilot_lamp)//指示灯开关
    SettingSwitchCompat mPilot;
    @BindView(R.id.rotate)//翻转开关
    SettingSwitchCompat mRotate;
    @BindView(R.id.vmd_view)//vmd页面View
    View mVmdView;
    @BindView(R.id.vmd)//vmd开关
    SettingSwitchCompat mVmd;
    @BindView(R.id.progressbar)//灵敏度控制
    ItemSeekbarLayout mMdSeekbarLayout;
    @BindView(R.id.volume_switch_view)//音量控制页面View
    View mVolumeView;
    @BindView(R.id.volume_switch)//音量控制开关
    SettingSwitchCompat mVolume;
    @BindView(R.id.volume_progressbar)//音量控制Progressbar
    VolumeSeekbarLayout mVolumeSeekbarLayout;
    @BindView(R.id.upgrade_online)//固件升级
    SettingAndAboutItem mUpgradeOnline;
    @BindView(R.id.timezone)//时区
    SettingAndAboutItem mTimeZone;
    @BindView(R.id.language_select)//语言选择
    SettingAndAboutItem mLanguageSelect;
    /**
     * Copied from the bean in getDeviceSessionid and passed to every device call on this page.
     */
    private String mSessionid = null;
    /**
     * Raw JSON text of the device reply, handed unchanged to ROMUpgradeActivity.
     */
    private String mUpdateInfo = "";
    private DevicesBean mDevicesBean = null;
    private boolean mSdInserd = false;
    /**
     * Time-zone table built by initTimeZoneMap, with the first XML attribute of each matching tag
     * as key and the second as display text. It is looked up with the device's zone_addr, with the
     * offset chosen in TimeZoneActivity, and with "Asia/Shanghai" as a fallback.
     */
    private HashMap<String, String> mTimeZoneMap = new HashMap<String, String>();
    /**
     * Display text of the current zone taken from mTimeZoneMap; stays null when the key is absent, and
     * selectTimezone then passes the Asia/Shanghai entry instead.
     */
    private String mTimeZoneAddr = null;
    /**
     * Voice language code; -1 until the device reply or a VoiceSwitchActivity result sets it, and
     * setVoiceTextView changes the label only for 0 or 1.
     */
    private int mCameraEn = -1;
    /**
     * Last speaker volume, from the device reply or the slider; put back on the slider when the
     * volume switch is turned on again, but only if above 0.
     */
    private int mSpk_volume = 0;
    /**
     * Motion sensitivity in the device's units: 25, 50, 75 or 100, matching slider steps 1 to 4; 0
     * means no value has arrived yet.
     */
    private int mSensitive = 0;
    /**
     * Becomes true only after a non-empty reply that parses as JSON. Until then the upgrade,
     * playback, time-zone and camera-info entries show a wait toast instead of opening.
     */
    private boolean mIsAllowEnter = false;
    /**
     * Cleared in onDestroy so a reply that arrives after the page is gone no longer touches its
     * views.
     */
    private boolean mAllowInitMediaWidget = true;
    private String mIsFishEye = "N";
    private int resultCode = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }

    /**
     * Order matters. getDeviceSessionid fills mDevicesBean and mSessionid, which initView and
     * getDefaultSetting both read. The zone table is filled synchronously before the device
     * request is sent, so the reply's zone lookup finds its entries.
     */
    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {

        setTitle(R.string.setting);

        setCanBack(true);
        getDeviceSessionid();
        //初始化时区表
        initTimeZoneMap();
        //获取设备各设置开关默认设置
        getDefaultSetting(mSessionid);
        initView();
        // Paired with the unregister in onDestroy; both @Subscribe methods below only ever finish
        // this page.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        //ipc 名称显示
        if (mDevicesBean.getName().equals("分享设备")) {
            mCameraName.getRightText().setText(R.string.device_name_share_device);
        } else {
            mCameraName.getRightText().setText(mDevicesBean.getName());
        }
        // 判断判断设备类型: fisheye隐藏部分控制选项
        if (isFishEye()) {
            mPilot.setVisibility(View.GONE);
            mPilotLine.setVisibility(View.GONE);
            mRotate.setVisibility(View.GONE);
            mInfraredLine.setVisibility(View.GONE);
        }

        // 摄像头名称修改
        mCameraName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(DEVICENAME, mDevicesBean.getName());
                bundle.putString(DEVICESN, mDevicesBean.getSn());
                // The new name comes back in onActivityResult under MODIFY_DEVICE_NAME and only
                // updates the label there.
                startActivityForResult(ModifyDeviceNameActivity.class, MODIFY_DEVICE_NAME, bundle);
            }
        });
        // VMD灵敏度控制
        mMdSeekbarLayout.setSeekBarListener(this);
        // 音量控制
        mVolumeSeekbarLayout.setVolumeSeekBarListener(this);
    }

    private void getDeviceSessionid() {
        // The launching Intent must carry the bean under "devicesbean", because every later step
        // dereferences it.
        mDevicesBean = (DevicesBean) getIntent().getSerializableExtra("devicesbean");
        mSessionid = mDevicesBean.getSessionid();
        mIsFishEye = mDevicesBean.getIsFisheye();
    }

    private boolean isFishEye() {
        return mIsFishEye.equals("Y");
    }

    /**
     * Picks the Chinese or English time-zone XML and copies its entries into mTimeZoneMap. With no saved
     * language, the user's region decides; a saved "zh" or "en" takes precedence. Any exception is
     * printed, and mTimeZoneMap keeps the entries read up to that point.
     */
    private void initTimeZoneMap() {
        try {
            // Cleared first so a repeated call never mixes entries from the two tables.
            mTimeZoneMap.clear();
            Resources res = getResources();
            final int region = AppUtil.getUserRegion();
            XmlResourceParser xrp = null;
            String language = SharedPreferenceUtil.getString("language", "language", "");

            if (language.equals("")) {
                //在不修改语言时根据用户的region设置语言
                if (region == AppUtil.CHINA) {
                    xrp = res.getXml(R.xml.timezone);
                } else {
                    xrp = res.getXml(R.xml.timezone_en);
                }
            } else {
                //如果是中文
                if (language.equals("zh")) {
                    xrp = res.getXml(R.xml.timezone);
                    //如果是英文
                } else if (language.equals("en")) {
                    xrp = res.getXml(R.xml.timezone_en);
                }
            }

            // Steps through pull-parser events one at a time; only start tags are inspected, and
            // xrp.next() at the bottom of the loop advances past every event.
            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlPullParser.START_TAG) {
                    String name = xrp.getName();
                    // The accepted tag name must match the file picked above: "timezone" for the
                    // Chinese table and "timezone_en" for the English one. Tags of the other name
                    // are skipped.
                    if (language.equals("zh") || (language.equals("") && (region == AppUtil.CHINA))) {
                        if (name.equals("timezone")) {
                            // Attribute order in the XML matters: index 0 becomes the key and
                            // index 1 the displayed text; a repeated key keeps the last value
                            // read.
                            mTimeZoneMap.put(xrp.getAttributeValue(0), xrp.getAttributeValue(1));
                        }
                    } else {
                        if (language.equals("en") || (language.equals("") && (region == AppUtil.NO_CHINA))) {
                            if (name.equals("timezone_en")) {
                                mTimeZoneMap.put(xrp.getAttributeValue(0), xrp.getAttributeValue(1));
                            }
                        }
                    }
                }
                xrp.next();
            }
            xrp.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the device's current settings once. doInBackground only starts the P2pApi call and
     * returns null at once. The answer arrives through the IStringRsp callback, and both branches
     * post to the UI thread because they touch views.
     */
    private void getDefaultSetting(final String sessionid) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                P2pApi.getDeviceInfo(sessionid, new P2pApi.IStringRsp() {
                    @Override
                    public void onTimeout() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(R.string.get_device_info_fail);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                KLog.i("updateInfo = " + response);
                                // False after onDestroy, so a late reply is dropped entirely.
                                if (mAllowInitMediaWidget) {
                                    if (!TextUtils.isEmpty(response)) {
                                        mUpdateInfo = response;
                                        JSONObject jsonObject;
                                        // A reply that is not a JSON object shows the failure
                                        // toast and returns, leaving mIsAllowEnter false.
                                        try {
                                            jsonObject = new JSONObject(response);
                                        } catch (JSONException e) {
                                            ToastUtil.showToast(R.string.get_device_info_fail);
                                            return;
                                        }
                                        //红外灯模式
                                        try {
                                            // Each field below sits in its own try, so a missing
                                            // or mistyped key skips only that one control and the
                                            // rest are still filled.
                                            String ircut_mode = jsonObject.getString("ircut_mode");
                                            // Only "2" and "0" change the switch, the same two
                                            // values the infrared listener in initData sends; any
                                            // other value leaves the switch as laid out.
                                            if (ircut_mode.equals("2")) {
                                                mInfrared.setChecked(false, false);
                                            } else if (ircut_mode.equals("0")) {
                                                mInfrared.setChecked(true, true);
                                            }
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            String blue_led = jsonObject.getString("blue_led");
                                            // "0" and "1" here match the last argument the
                                            // pilot-lamp listener passes to setLedControl.
                                            if (blue_led.equals("0")) {
                                                mPilot.setChecked(false, false);
                                            } else if (blue_led.equals("1")) {
                                                mPilot.setChecked(true, true);
                                            }
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            // flip_mode alone decides the rotate switch, although
                                            // toggling that switch sends both mirror and flip
                                            // modes.
                                            String flip_mode = jsonObject.getString("flip_mode");
                                            if (flip_mode.equals("0")) {
                                                mRotate.setChecked(false, false);
                                            } else if (flip_mode.equals("1")) {
                                                mRotate.setChecked(true, true);
                                            }
                                        } catch (JSONException e) {

                                        }
                                        // vmd设置
                                        try {
                                            String md_enable = jsonObject.getString("md_enable");
                                            // sensitive is read before md_enable is acted on, so a
                                            // missing sensitive key also leaves the enable switch
                                            // and its views untouched.
                                            mSensitive = jsonObject.getInt("sensitive");
                                            if (md_enable.equals("1")) {
                                                mVmd.setChecked(true, true);
                                                mVmdView.setVisibility(View.VISIBLE);
                                                mMdSeekbarLayout.setVisibility(View.VISIBLE);
                                                // Only the four exact values map to a slider step;
                                                // for example, 75 puts it on step 3, and any other
                                                // number leaves the slider where it was.
                                                if (mSensitive == 25) {
                                                    mMdSeekbarLayout.setSeekBarProgress(1, true);
                                                } else if (mSensitive == 50) {
                                                    mMdSeekbarLayout.setSeekBarProgress(2, true);
                                                } else if (mSensitive == 75) {
                                                    mMdSeekbarLayout.setSeekBarProgress(3, true);
                                                } else if (mSensitive == 100) {
                                                    mMdSeekbarLayout.setSeekBarProgress(4, true);
                                                }
                                            } else if (md_enable.equals("0")) {
                                                mVmd.setChecked(false, false);
                                                mMdSeekbarLayout.setVisibility(View.GONE);
                                            }
                                        } catch (JSONException e) {
                                        }
                                        // 音量控制slider设置
                                        try {
                                            // The volume level comes from the device, but the
                                            // on/off state comes from the per-serial flag that
                                            // setVolumeEnable saves locally. It defaults to on for
                                            // a device never toggled here.
                                            mSpk_volume = jsonObject.getInt("spk_volume");

                                            boolean device_mic_enable = SharedPreferenceUtil.getBoolean("device_mic_info",
                                                    mDevicesBean.getSn(), true);
                                            if (device_mic_enable) {
                                                mVolume.setChecked(true, true);
                                                mVolumeView.setVisibility(View.VISIBLE);
                                                mVolumeSeekbarLayout.setVisibility(View.VISIBLE);
                                                // A volume of 0 leaves the slider at its layout
                                                // default.
                                                if (mSpk_volume > 0) {
                                                    mVolumeSeekbarLayout.setVolumeSeekBarProgress(mSpk_volume, true);
                                                }
                                            } else {
                                                mVolume.setChecked(false, false);
                                                mVolumeSeekbarLayout.setVisibility(View.GONE);
                                            }
                                        } catch (JSONException e) {
                                        }

                                        try {
                                            // Values stored into mDevicesBean from here on travel
                                            // with it to TfRecordPlaybackActivity and
                                            // CheckCameraInfoActivity.
                                            mSdInserd = jsonObject.getBoolean("sdcard_inserted");
                                            mDevicesBean.setSdcardInserted(mSdInserd);
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            String zone_addr = jsonObject.getString("zone_addr");
                                            // An unknown zone_addr leaves mTimeZoneAddr null,
                                            // while setTimeZoneText still shows the Asia/Shanghai
                                            // fallback label.
                                            mTimeZoneAddr = mTimeZoneMap.get(zone_addr);
                                            setTimeZoneText(zone_addr);
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            mCameraEn = jsonObject.getInt("camera_en");
                                            setVoiceTextView(mCameraEn);
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            mDevicesBean.setWifiName(jsonObject.getString("wifi_name"));
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            mDevicesBean.setWifiStrength(jsonObject.getInt("wifi_signal"));
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            mDevicesBean.setLocalFmVer(jsonObject.getString("local_fm_ver"));
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            mDevicesBean.setIpAddr(jsonObject.getString("ip_addr"));
                                        } catch (JSONException e) {

                                        }

                                        try {
                                            mDevicesBean.setMac(jsonObject.getString("mac"));
                                        } catch (JSONException e) {

                                        }
                                        // Reached whenever the reply parsed as JSON, even if every
                                        // single field was missing.
                                        mIsAllowEnter = true;
                                        // Removes a toast still on screen, such as the wait
                                        // message from an entry tapped too early.
                                        ToastUtil.cancelToast();
                                    } else {
                                        ToastUtil.showToast(R.string.get_device_info_fail);
                                    }
                                }
                            }
                        });
                    }
                });
                return null;
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when a child finishes without setting a result, so each case checks it
        // before reading extras.
        switch (requestCode) {
            case MODIFY_DEVICE_NAME:
                if (data != null) {
                    String deviceName = data.getExtras().getString(DEVICENAME);
                    mCameraName.getRightText().setText(deviceName);
                }
                break;
            case SET_TIME_ZONE:
                if (data != null) {
                    // The district text is shown as returned. The offset string serves both as the
                    // mTimeZoneMap key for the next visit and as the zone id sent to the device.
                    mTimeZone.getRightText().setText(data.getExtras().getString(TIMEZONE_DISTEICT));
                    String zone_offset = data.getExtras().getString(TIMEZONE_OFFSET);
                    mTimeZoneAddr = mTimeZoneMap.get(zone_offset);
                    setTimeZone(mSessionid, zone_offset);
                }
                break;
            case SET_LANGUAGE_VOICE:
                if (data != null) {
                    // The label is updated before the device call, and no reply is checked to
                    // confirm the device applied it.
                    mCameraEn = data.getExtras().getInt(CAMERA_EN);
                    setVoiceTextView(mCameraEn);
                    setLanguage(mSessionid, mCameraEn);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initData() {
        // Each switch listener sends its new state to the device on its own background task; none
        // of them waits for or checks a reply.
        mInfrared.setOnSwitchCompatChangeListener(new SettingSwitchCompat.OnSwitchCompatChangeListener() {
            @Override
            public void onSwitchCompatChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    // Checked sends ircut mode 0 and unchecked sends 2, the same values read back
                    // as ircut_mode in getDefaultSetting.
                    setInfrared(mSessionid, 0);
                } else {
                    setInfrared(mSessionid, 2);
                }
            }
        });

        mPilot.setOnSwitchCompatChangeListener(new SettingSwitchCompat.OnSwitchCompatChangeListener() {
            @Override
            public void onSwitchCompatChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    // 1 for on and 0 for off, matching blue_led in the device reply.
                    setPilotLamp(mSessionid, 1);
                } else {
                    setPilotLamp(mSessionid, 0);
                }
            }
        });

        mRotate.setOnSwitchCompatChangeListener(new SettingSwitchCompat.OnSwitchCompatChangeListener() {
            @Override
            public void onSwitchCompatChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    // One switch drives both mirror and flip, always with the same mode value.
                    setRotateHorizontal(mSessionid, 1);
                    setRotateVertical(mSessionid, 1);
                } else {
                    setRotateHorizontal(mSessionid, 0);
                    setRotateVertical(mSessionid, 0);
                }
            }
        });

        mVmd.setOnSwitchCompatChangeListener(new SettingSwitchCompat.OnSwitchCompatChangeListener() {
            @Override
            public void onSwitchCompatChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    setMotionDetection(mSessionid, 1);
                    mVmdView.setVisibility(View.VISIBLE);
                    mMdSeekbarLayout.setVisibility(View.VISIBLE);
                    // A sensitivity of 0 means none was ever received, so the slider starts at
                    // step 1 like 25. Turning detection on sends no sensitivity until the slider
                    // moves.
                    if (mSensitive == 25 || mSensitive == 0) {
                        mMdSeekbarLayout.setSeekBarProgress(1, false);
                    } else if (mSensitive == 50) {
                        mMdSeekbarLayout.setSeekBarProgress(2, false);
                    } else if (mSensitive == 75) {
                        mMdSeekbarLayout.setSeekBarProgress(3, false);
                    } else if (mSensitive == 100) {
                        mMdSeekbarLayout.setSeekBarProgress(4, false);
                    }
                } else {
                    setMotionDetection(mSessionid, 0);
                    mVmdView.setVisibility(View.GONE);
                    mMdSeekbarLayout.setVisibility(View.GONE);
                }
            }
        });

        mVolume.setOnSwitchCompatChangeListener(new SettingSwitchCompat.OnSwitchCompatChangeListener() {
            @Override
            public void onSwitchCompatChanged(CompoundButton view, boolean checked) {
                if (checked) {
                    // setVolumeEnable also saves the flag locally, which is the only source the
                    // next settings load reads for this switch.
                    setVolumeEnable(mSessionid, true);
                    mVolumeView.setVisibility(View.VISIBLE);
                    mVolumeSeekbarLayout.setVisibility(View.VISIBLE);
                    if (mSpk_volume > 0) {
                        mVolumeSeekbarLayout.setVolumeSeekBarProgress(mSpk_volume, false);
                    }
                } else {
                    mVolumeView.setVisibility(View.GONE);
                    mVolumeSeekbarLayout.setVisibility(View.GONE);
                    setVolumeEnable(mSessionid, false);
                }
            }
        });
    }

    /**
     * Shows the display text for the device's zone key. A key not in the table, or an empty map
     * after a parse failure, shows the Asia/Shanghai entry instead.
     */
    private void setTimeZoneText(String zone_addr) {
        for (Map.Entry<String, String> entry : mTimeZoneMap.entrySet()) {
            if (entry.getKey().equals(zone_addr)) {
                mTimeZone.getRightText().setText(entry.getValue());
                return;
            }
        }
        mTimeZone.getRightText().setText(mTimeZoneMap.get("Asia/Shanghai"));
    }

    /**
     * Only codes 0 and 1 have labels; -1 or any other value leaves the previous text.
     */
    private void setVoiceTextView(int camera_en) {
        if (camera_en == 0) {
            mLanguageSelect.getRightText().setText(R.string.chinese);
        } else if (camera_en == 1) {
            mLanguageSelect.getRightText().setText(R.string.english);
        }
    }

    /**
     * 收到关闭设置页面的事件时结束页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseSettingMessageEvent(CloseSetMessageEvent event) {
        // Delivered on the main thread because finish must run there; other event types are
        // ignored.
        CloseSetMessageEvent.EVENT_TYPE eventType = event.getEventType();
        if (eventType == CloseSetMessageEvent.EVENT_TYPE.SETTING_CLOSE) {
            finish();
        }
    }

    /**
     * 设备开始升级时结束页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceStateMessageEvent(DeviceStateMessageEvent event) {
        // Only the upgrade action closes the page, so the reboot event this page posts itself is
        // not acted on here.
        DeviceStateMessageEvent.EVENT_TYPE eventType = event.getEventType();
        if (eventType == DeviceStateMessageEvent.EVENT_TYPE.DEVICE_UPGRADE_ACTION) {
            KLog.i("DEVICE_UPGRADE_ACTION...");
            finish();
        }
    }

    /**
     * The AsyncTask only moves the blocking P2pApi call off the UI thread; its outcome is never
     * read. The setters below follow the same pattern.
     */
    protected void setInfrared(final String sessionid, final int mode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setIrcutMode(sessionid, mode);
                return null;
            }
        }.execute();
    }

    /**
     * Lamp 2 is the blue indicator lamp; state 1 turns it on and 0 off.
     */
    protected void setPilotLamp(final String sessionid, final int state) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setLedControl(sessionid, 2, state);
                return null;
            }
        }.execute();
    }

    protected void setRotateHorizontal(final String sessionid, final int mode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setMirrorMode(sessionid, mode);
                return null;
            }
        }.execute();
    }

    protected void setRotateVertical(final String sessionid, final int mode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setFlipMode(sessionid, mode);
                return null;
            }
        }.execute();
    }

    /**
     * The per-serial flag is written locally before the request is sent, so the next settings load
     * shows this state whatever the device call does.
     */
    protected void setVolumeEnable(final String sessionid, final boolean mic) {
        SharedPreferenceUtil.putBoolean("device_mic_info", mDevicesBean.getSn(), mic);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setRemoteMicEnabled(sessionid, mic);
                return null;
            }
        }.execute();
    }

    /**
     * process is the slider step exactly as onVolumeProgressListener received it.
     */
    protected void setVolumeMic(final String sessionid, final int process) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setAudioSpkVolume(sessionid, process);
                return null;
            }
        }.execute();
    }

    /**
     * 开启/关闭移动侦测功能
     *
     * @param sessionid
     * @param enable    1 on,0 off
     */
    protected void setMotionDetection(final String sessionid, final int enable) {
        // Called from the detection switch with 1 or 0; the sensitivity itself is sent separately
        // by setMdSensibility.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setMdEnable(sessionid, enable);
                return null;
            }
        }.execute();
    }

    /**
     * sensibility is one of 25, 50, 75 or 100 as mapped in onProgressListener, or the previous
     * value for an unmapped step.
     */
    protected void setMdSensibility(final String sessionid, final int sensibility) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setSensitive(sessionid, sensibility);
                return null;
            }
        }.execute();
    }

    /**
     * The page finishes right after this is started; finishing the activity does not stop a task
     * that is already running.
     */
    protected void setReboot(final String sessionid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setSystemReboot(sessionid);
                return null;
            }
        }.execute();
    }

    /**
     * Sends the zone as both a standard offset in minutes and its id. getRawOffset is in
     * milliseconds and ignores daylight saving, so "Asia/Shanghai" gives 28,800,000 / 60,000 =
     * 480. An id TimeZone does not recognise resolves to GMT and sends 0.
     */
    protected void setTimeZone(final String sessionid, final String offset) {
        TimeZone timeZone = TimeZone.getTimeZone(offset);
        final int subtotal = timeZone.getRawOffset();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setSystemtimeZone(sessionid, subtotal / (1000 * 60), offset);
                return null;
            }
        }.execute();
    }

    protected void setLanguage(final String sessionid, final int camera_en) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                P2pApi.setLanguage(sessionid, camera_en);
                return null;
            }
        }.execute();
    }

    /**
     * Acts only when isSeekBar is false. Steps 1 to 4 become 25, 50, 75 and 100; for example, step
     * 3 sends 75. Any other step keeps the previous mSensitive and sends it again.
     */
    @Override
    public void onProgressListener(int progress, boolean isSeekBar) {
        if (!isSeekBar) {
            if (progress == 1) {
                mSensitive = 25;
            } else if (progress == 2) {
                mSensitive = 50;
            } else if (progress == 3) {
                mSensitive = 75;
            } else if (progress == 4) {
                mSensitive = 100;
            }
            setMdSensibility(mSessionid, mSensitive);
        }
    }

    /**
     * Like the sensitivity slider, acts only when isSeekBar is false. The step is sent unchanged
     * as the volume and remembered, so the volume switch can restore it.
     */
    @Override
    public void onVolumeProgressListener(int progress, boolean isSeekBar) {
        if (!isSeekBar) {
            setVolumeMic(mSessionid, progress);
            mSpk_volume = progress;
        }
    }

    @OnClick(R.id.upgrade_online)
    public void enterUpgradeOnline() {
        // The upgrade screen needs the reply text held in mUpdateInfo, so it opens only after that
        // has arrived.
        if (mIsAllowEnter) {
            Bundle bundle = new Bundle();
            bundle.putString(UPDATEINFO, mUpdateInfo);
            bundle.putString(DEVICESESSIONID, mSessionid);
            startActivity(ROMUpgradeActivity.class, bundle);
        } else {
            ToastUtil.showToast(R.string.wait_to_get_device_info);
        }
    }

    @OnClick(R.id.share_video)
    public void gotoShareAccount() {
        // Needs only the serial, so it opens without waiting for the device reply.
        Bundle bundle = new Bundle();
        bundle.putString(DEVICESN, mDevicesBean.getSn());
        startActivity(ShareIPCActivity.class, bundle);
    }

    @OnClick(R.id.recording_and_playback)
    public void goRecordPlayback() {
        // The playback screen receives the bean after the reply has filled its SD card and network
        // fields.
        if (mIsAllowEnter) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(DEVICE, mDevicesBean);
            startActivity(TfRecordPlaybackActivity.class, bundle);
        } else {
            ToastUtil.showToast(R.string.wait_to_get_device_info);
        }
    }

    @OnClick(R.id.timezone)
    public void selectTimezone() {
        if (mIsAllowEnter) {
            Bundle bundle = new Bundle();
            // Passes the current zone text so TimeZoneActivity can show it as selected; without a
            // known zone, the Asia/Shanghai entry is passed.
            if (mTimeZoneAddr == null) {
                bundle.putString(TIMEZONE_ADDR, mTimeZoneMap.get("Asia/Shanghai"));
            } else {
                bundle.putString(TIMEZONE_ADDR, mTimeZoneAddr);
            }
            startActivityForResult(TimeZoneActivity.class, SET_TIME_ZONE, bundle);
        } else {
            ToastUtil.showToast(R.string.wait_to_get_device_info);
        }
    }

    @OnClick(R.id.language_select)
    public void selectLanguage() {
        // Not gated by mIsAllowEnter, so it may open with mCameraEn still -1.
        Bundle bundle = new Bundle();
        bundle.putInt(CAMERA_EN, mCameraEn);
        startActivityForResult(VoiceSwitchActivity.class, SET_LANGUAGE_VOICE, bundle);
    }

    @OnClick(R.id.camera_info)
    public void checkCameraInfo() {
        if (mIsAllowEnter) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("deviceinfo", mDevicesBean);
            startActivity(CheckCameraInfoActivity.class, bundle);
        } else {
            ToastUtil.showToast(R.string.wait_to_get_device_info);
        }
    }

    /**
     * 发送设备状态消息
     *
     * @param action
     */
    private void sendDeviceStateMessage(DeviceStateMessageEvent.EVENT_TYPE action) {
        // Posts the event tagged with this device's serial so other subscribers can tell which
        // camera it concerns.
        DeviceStateMessageEvent event = new DeviceStateMessageEvent();
        event.setEventType(action);
        event.setSn(mDevicesBean.getSn());
        EventBus.getDefault().post(event);
    }

    @OnClick(R.id.reboot)
    public void doReboot() {
        // Reboots only after confirmation. onSure sends the reboot, announces it with
        // DEVICE_REBOOT_ACTION, then closes this page; cancel just dismisses the dialog.
        final SureCancelDialog sureCancelDialog = new SureCancelDialog(this);
        sureCancelDialog.setInfo(getString(R.string.sure_to_reboot));
        sureCancelDialog.setMyOnClickListener(new SureCancelDialog.IpcDialogOnClickListener() {
            @Override
            public void onCancel() {
                sureCancelDialog.dismiss();
            }

            @Override
            public void onSure() {
                setReboot(mSessionid);
                sendDeviceStateMessage(DeviceStateMessageEvent.EVENT_TYPE.DEVICE_REBOOT_ACTION);
                finish();
            }
        });
        sureCancelDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;
        // Back is handled on key-down by finishing directly; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops a pending device reply from updating views; unregistering
        // matches the register in initViewPresenter.
        mAllowInitMediaWidget = false;
        EventBus.getDefault().unregister(this);
    }
}
