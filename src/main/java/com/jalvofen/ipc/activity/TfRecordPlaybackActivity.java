/*
 * Shows the recordings stored on a device's TF card as a list of single-day time ranges, and plays
 * the chosen one through P2pApi onto a SurfaceView with a Callipers timeline that follows
 * playback. On start, the section list is fetched in the background for the span from the 1970
 * start time to now, and each returned start/end pair is split at day boundaries by sortUpData
 * before it reaches the adapter. Playback needs both the list and a media connection, which is
 * opened once the surface exists; whichever of the two finishes last triggers the first
 * seekRecordTime(0), and mIsAllowSeekRec keeps that automatic seek from running twice. After the
 * first seek, device media events move the timeline pointer and step to the entry one index lower
 * when the current range ends. A timer polls the stream bit rate every five seconds until
 * onDestroy stops it and clears the media callback.
 */
package com.jalvofen.ipc.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mk.p2p.P2pApi;
import com.galvarix.galvarix_api.bean.DevicesBean;
import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity;
import com.jalvofen.ipc.bean.TfRecordPlaybackBean;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.Callipers;
import com.jalvofen.ipc.widget.StatusBarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// 录像回放界面时间轴

public class TfRecordPlaybackActivity extends ToolbarActivity implements SurfaceHolder.Callback, Callipers.PlayPositionListener {

    /**
     * Retry icon, shown when the device is offline or the media connection times out; clicking it
     * calls mediaReconnect.
     */
    @BindView(R.id.tf_icon_backward)
    ImageView mTfBackward;
    /**
     * Timeline widget; loadDateInfo leaves it holding the single point for the selected entry, and
     * it reports time text, taps and position choices back to this activity.
     */
    @BindView(R.id.record_callipers)
    Callipers mCallipers;
    @BindView(R.id.tf_record_list)
    ListView mListView;//录像列表
    @BindView(R.id.time)
    TextView mTime;//当前播放时间

    private Context mContext = null;
    /**
     * Format of every time string sent to P2pApi and stored in list entries: the date fills
     * characters 0 to 9 and the time starts at index 11, which the substring calls below rely on.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
    /**
     * Used only for the fisheye date and time label.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss");

    private RecordBackAdapter mAdapter = null;
    /**
     * Entries in display order; row positions, mCurrentPosition and the adapter rows all index
     * into this list.
     */
    private List<TfRecordPlaybackBean> mRecordList = new ArrayList<>();

    /**
     * Timeline points grouped by day key (yyyy-MM-dd) and then by start time (HH_mm_ss);
     * loadDateInfo fills it and empties it again within one call.
     */
    private Map<String, Map<String, XPointInfo>> mDayPoints = new HashMap<>();

    /**
     * Lower bound of the section query; getRecordPlaybackList sets the upper bound to the current
     * time just before the request.
     */
    private String mRecordStartTime = "1970-01-01_00_00_00";//录像开始时间
    private String mRecordEndTime;//录像结束时间

    private DevicesBean mDevicesBean = null;
    /**
     * Set by the first seekRecordTime; the media callback is registered only on that first call
     * and ignores events until this is true.
     */
    private boolean mIsItemClicked = false;
    /**
     * True once any seek has happened, so the automatic seek to entry 0 after loading or
     * connecting runs at most once.
     */
    private boolean mIsAllowSeekRec = false;

    /**
     * Seconds-of-day bounds of the selected entry; media events whose time falls outside them do
     * not move the pointer.
     */
    private float mMediaEventCbStartTime = 0;
    private float mMediaEventCbEndTime = 0;

    /**
     * Results of isGoAcross: the media time is on the same day as, before, or after the selected
     * entry's start day.
     */
    private final static int THE_SAME_DAY = 0;
    private final static int THE_LAST_DAY = 1;
    private final static int THE_FOLLOW_DAY = 2;

    /**
     * Index of the playing entry, -1 before the first seek; automatic advance goes to
     * mCurrentPosition - 1 and stops at 0.
     */
    private int mCurrentPosition = -1;
    /**
     * Full start time of the selected entry, used as the reference day in isGoAcross.
     */
    private String mStartDate = null;

    @BindView(R.id.zoom_layout)
    SurfaceView mSvVideo;//视频容器
    @BindView(R.id.tf_loading_progress)
    ProgressBar mTfProgress;//连接视频时进度条
    @BindView(R.id.tfrecord_media_hold_linearLayout_port)
    LinearLayout mHoldLinearLayout;
    @BindView(R.id.tfrecord_flVideoContainer)
    RelativeLayout mFlVideoContainer;
    @BindView(R.id.fisheye_tfrecord_time_relativelayout)
    RelativeLayout mFishEyeTfrecordLayout;
    @BindView(R.id.fisheye_tfrecord_week)
    TextView mFishEyeTfrecordWeek;
    @BindView(R.id.fisheye_tfrecord_data_time)
    TextView mFishEyeTfrecordTime;
    @BindView(R.id.fisheye_tfrecord_bps)
    TextView mFishEyeTfrecordBps;

    /**
     * "Y" from the device bean turns on the fisheye layout and its date, weekday and bit-rate
     * labels.
     */
    private String mIsFishEye = "N";
    /**
     * Holds the latest media event time so initWeek can read its weekday.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private Timer mBpsTimer = null;
    private BpsTimerTask mBpsTimerTask = null;// Get the bit rate timing
    private final int GETBPS_TIME = 5000; // bps update cycle
    /**
     * Last polled bit rate; written on the timer thread and read by the UI runnable that thread
     * posts.
     */
    private int mBps = -1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tf_record_playback;
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_blue), 127);
    }

    /**
     * The "device" extra must be present: its fields decide the layout and whether the list is
     * fetched at all, and supply the session id every P2pApi call uses. Playback starts only
     * through the surface callback, which is registered only on Jelly Bean or later.
     */
    @Override
    protected void initViewPresenter(Bundle savedInstanceState) {
        mContext = this;

        setTitle(R.string.recording_and_playback);

        setCanBack(true);

        initView();

        mDevicesBean = (DevicesBean) getIntent().getExtras().getSerializable("device");
        mIsFishEye = mDevicesBean.getIsFisheye();
        if (isFishEye()) {
            initFishView();
        }

        // Without an SD card the list stays empty and no automatic seek happens, though the media
        // connection is still opened once the surface appears.
        if (mDevicesBean.isSdcardInserted()) {
            getRecordPlaybackList();//获取回放列表
        } else {
            ToastUtil.showToast(R.string.device_has_no_tf_card);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mSvVideo.getHolder().addCallback(this);
        }

        // Polling starts with no delay, even before the media connection exists; values of 0 or
        // below are not shown.
        setBpsTask();// 开启Bps 的更新
    }

    private boolean isFishEye() {
        return mIsFishEye.equals("Y");
    }

    /**
     * Gives the video container and the control area heights of 0 with weights 5 and 4, so they
     * split the LinearLayout's space 5:4 while the fisheye time bar is made visible.
     */
    private void initFishView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 5);
        mFlVideoContainer.setLayoutParams(params);


        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 4);
        mHoldLinearLayout.setLayoutParams(params2);
        mFishEyeTfrecordLayout.setVisibility(View.VISIBLE);
    }

    /**
     * get Date and adapter data
     */
    private void getRecordPlaybackList() {
        Date curDate = new Date(System.currentTimeMillis());
        mRecordEndTime = sdf.format(curDate);

        final int[] startDays = {0};
        // The request runs on a background thread; both callbacks hop back to the UI thread
        // because they touch mRecordList, the adapter and toasts.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The 5000 value is the timeout handed to the library; on timeout only a toast is
                // shown and the list stays empty.
                P2pApi.getRecSectionList(mDevicesBean.getSessionid(), mRecordStartTime, mRecordEndTime,
                        5000, new P2pApi.IRecListRsp() {

                            @Override
                            public void onTimeout() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(R.string.get_file_failed);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(final int[] timeList, int timeoffset) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timeList != null) {
                                            if (timeList.length > 0) {
                                                // timeList holds encoded times in start/end pairs:
                                                // each odd index closes the pair begun at the index
                                                // before it, so an odd-length array leaves its last
                                                // value unused.
                                                for (int i = 0; i < timeList.length; i++) {
                                                    if (i % 2 == 1) {
                                                        //按奇数偶数分开来转时间，易于排序

                                                        String startTime = P2pApi.decodeTime(timeList[i - 1]);
                                                        String endTime = P2pApi.decodeTime(timeList[i]);

                                                        /*
                                                        *判断时间是否有错，如果起止时间任一是 1970 年,则抛弃此数据，不显示
                                                         * */
                                                        if (startTime.substring(0, 4).equals("1970") || endTime.substring(0, 4).equals("1970")) {

                                                        } else {
                                                            // Example: a pair decoding to 2016-01-01_22_00_00
                                                            // and 2016-01-03_02_00_00 is added as three
                                                            // single-day entries.
                                                            sortUpData(startTime, endTime);//Range adjust the list
                                                        }
                                                    }
                                                }
                                                // Only a non-empty list reaches the adapter; an
                                                // empty result still sets up the timeline listeners.
                                                if (mRecordList.size() == 0 || mRecordList == null) {

                                                } else {
                                                    mAdapter.setList(mRecordList);
                                                }
                                                // May trigger the first seek if the media connection
                                                // finished before the list arrived.
                                                setCallipersNature();//Initialize the Callipers
                                            } else {
                                                ToastUtil.showToast(R.string.get_file_failed);
                                            }
                                        } else {
                                            ToastUtil.showToast(R.string.get_file_failed);
                                        }
                                    }
                                });
                            }
                        }
                );
                return null;
            }
        }.execute();

    }

    /**
     * Splits one recorded section into entries that each stay within a single day, appending them
     * to mRecordList from the latest day to the earliest: the end day from midnight, then each
     * full day in between, then the start day up to 23:59:59. Example: 2016-01-01_22_00_00 to
     * 2016-01-03_02_00_00 gives 01-03 00:00:00 to 02:00:00, all of 01-02, then 01-01 22:00:00 to
     * 23:59:59.
     */
    private void sortUpData(String startTime, String endTime) {
        String intervalStartTime;
        String intervalEndTime;
        String intervalSt;
        String intervalEt;
        // Days compare as the first 10 characters, so a section ending exactly at the next
        // midnight still takes the split path and yields a zero-length end-day entry.
        if (startTime.substring(0, 10).equals(endTime.substring(0, 10))) {//The same days
            intervalStartTime = convertString(startTime);
            intervalEndTime = convertString(endTime);
            TfRecordPlaybackBean dataBean = new TfRecordPlaybackBean(intervalStartTime, intervalEndTime, startTime, endTime);
            mRecordList.add(dataBean);
        } else {//对列表进行时间区间的调整
            String endTime_3 = endTime.substring(0, 10) + "_00_00_00";//Such as 2016-01-01 00:00:00
            intervalSt = convertString(endTime_3);
            intervalEt = convertString(endTime);
            TfRecordPlaybackBean dataBean = new TfRecordPlaybackBean(intervalSt, intervalEt, endTime_3, endTime);
            mRecordList.add(dataBean);

            try {
                // Day numbers count whole days from 1 January of the start year, so both times
                // share one base and the difference counts days even across a year end; a parse
                // failure skips only the in-between days, and the end and start pieces are still
                // added.
                String baseString = startTime.substring(0, 4) + "-01-01_00_00_00";

                //Such as The time difference between 2016-01-02 10:00:00 and 2016-01-01 00:00:00 is 1 day and 10:00:00
                //Thy just neglect 10:00:00 still is 1 day,whatever 1 day and 1 second and 1 minute is 1 day.
                Date EnTime = sdf.parse(endTime);
                Date staTime = sdf.parse(startTime);
                Date baTime = sdf.parse(baseString);

                long diffEndTime = EnTime.getTime() - baTime.getTime();// The distance between endTime and baTime
                long diffStartTime = staTime.getTime() - baTime.getTime();// The distance between startTime and baTime

                long daysEndTime = diffEndTime / (24 * 60 * 60 * 1000);//The days of endTime
                long daysStartTime = diffStartTime / (24 * 60 * 60 * 1000);//The days of startTime

                if (daysEndTime - daysStartTime > 1) {//跨越多天
                    // If not the same day, you need to supplement the record within this time
                    int intervalDays = (int) (daysEndTime - daysStartTime);
                    // For a gap of n days the loop adds the n-1 whole days between, counting down
                    // from the day before the end day; with start day 0 and end day 3 it adds day
                    // 2 and then day 1.
                    for (int i = 1; i < intervalDays; i++) {
                        // 24L keeps the product in long arithmetic, so large gaps do not overflow
                        // int.
                        Date intervaltime = new Date(staTime.getTime() + (intervalDays - i) * 24L * 60 * 60 * 1000);
                        String spacTime = sdf.format(intervaltime);

                        intervalStartTime = spacTime.substring(0, 10) + "_00_00_00";
                        intervalEndTime = spacTime.substring(0, 10) + "_23_59_59";

                        intervalSt = convertString(intervalStartTime);
                        intervalEt = convertString(intervalEndTime);

                        TfRecordPlaybackBean dataBean2 = new TfRecordPlaybackBean(intervalSt, intervalEt, intervalStartTime, intervalEndTime);
                        mRecordList.add(dataBean2);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Closing piece: the start day from the section's own start time up to 23:59:59, added
            // last.
            endTime_3 = startTime.substring(0, 10) + "_23_59_59";//Such as 2016-01-01 23:59:59
            intervalSt = convertString(startTime);
            intervalEt = convertString(endTime_3);

            dataBean = new TfRecordPlaybackBean(intervalSt, intervalEt, startTime, endTime_3);
            mRecordList.add(dataBean);
        }
    }

    /**
     * @param string to convert
     * @return convert string
     */
    private String convertString(String string) {
        // Turns 2016-01-01_22_00_00 into 2016.01.01 22:00:00: dashes become dots, the first
        // underscore becomes a space, and the rest become colons.
        return string.replaceAll("-", ".").replaceFirst("_", " ").replaceAll("_", ":");
    }


    private void initView() {
        mAdapter = new RecordBackAdapter(TfRecordPlaybackActivity.this);
        mListView.setAdapter(mAdapter);
        // Taps on an empty list are ignored; otherwise the row position indexes mRecordList, which
        // the adapter received in the same order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mRecordList.size() == 0) {

                } else {
                    seekRecordTime(position);
                }
            }
        });
    }

    private XPointInfo getXPointInfo(Calendar st) {
        int hour = st.get(Calendar.HOUR_OF_DAY);
        int min = st.get(Calendar.MINUTE);
        int sec = st.get(Calendar.SECOND);
        Log.d("shinn", "hour = " + hour + ", minute = " + min + ", second = " + sec);
        XPointInfo xp = new XPointInfo();
        xp.setIndex(0);
        xp.setSt(st.toString());
        xp.setEt("");
        xp.setStart(hour * 3600 + min * 60 + sec);
        xp.setEnd(hour * 3600 + min * 60 + sec);
        Log.d("shinn", "xp=" + xp.toString());
        return xp;
    }

    /**
     * Wires the timeline's callbacks to this activity: time text changes go to mTime, taps seek
     * the device, and position choices come back through playCurrentSec.
     */
    private void setCallipersNature() {
        if (mCallipers != null) {
            mCallipers.setPlayPositionListener(this);
            mCallipers.setOnTimeChangeListener(new Callipers.OnTimeChangeListener() {
                @Override
                public void onChange(final String t) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTime.setText(t);
                        }
                    });
                }
            });

            mCallipers.setOnPointTouchListener(new Callipers.OnPointTouchListener() {
                @Override
                public void onTouch(Callipers.PointInfo pi, long secs) {
                    // The seek target is the point's full start time plus secs seconds; for
                    // example 2016-01-01_22_00_00 plus 90 gives 2016-01-01_22_01_30. If the start
                    // time fails to parse, no seek is sent.
                    XPointInfo xpi = (XPointInfo) pi;
                    try {
                        Date st = sdf.parse(xpi.getSt());
                        st.setTime(st.getTime() + 1000 * secs);
                        P2pApi.seekRecTo(mDevicesBean.getSessionid(), sdf.format(st));
                    } catch (ParseException e) {
                    }
                }
            });
            // First automatic seek for the case where the connection was ready before the list
            // arrived; connectMedia's onConnected covers the opposite order.
            if (isMediaConnected() && !mIsAllowSeekRec && !mRecordList.isEmpty()) {
                seekRecordTime(0);
            }
        }
    }

    /**
     * Selects an entry: highlights its row, seeks the device to its start time, puts its point on
     * the timeline, and records its seconds-of-day bounds and start date for the media handler.
     * position must be a valid index into mRecordList. Only the first call registers mMediaEvent,
     * since mIsItemClicked stays true until onDestroy.
     */
    private void seekRecordTime(int position) {//定位，连接流媒体
        mCurrentPosition = position;
        mIsAllowSeekRec = true;
        mAdapter.setSelectItem(position);
        mAdapter.notifyDataSetInvalidated();
        P2pApi.seekRecTo(mDevicesBean.getSessionid(), mRecordList.get(position).getStartTimePlay());

        loadDateInfo(mRecordList.get(position).getStartTimePlay(), mRecordList.get(position).getEndTimePlay());

        // substring(11) keeps HH_mm_ss; an entry from 22_00_00 to 23_59_59 gives bounds of 79200
        // and 86399 seconds.
        mMediaEventCbStartTime = getSecondFromString(mRecordList.get(position).getStartTimePlay().substring(11));
        mMediaEventCbEndTime = getSecondFromString(mRecordList.get(position).getEndTimePlay().substring(11));

        mStartDate = mRecordList.get(position).getStartTimePlay();

        // loadDateInfo has just left exactly one point, at index 0, and the pointer is animated to
        // it.
        mCallipers.animaCurrentTime(mCallipers.getPis().get(0));//显示指针

        mCallipers.setPlayPosition(position);

        if (!mIsItemClicked) {
            P2pApi.setGlobalMediaEventCb(mMediaEvent);
        }
        mIsItemClicked = true;
    }

    /**
     * Reads the weekday from mCalendar, which the media handler sets to the latest playback time
     * just before calling this.
     */
    private void initWeek() {
        String weekStr = null;
        // Get several on the day of the week (week and week is international character)
        int week_index = mCalendar.get(Calendar.DAY_OF_WEEK);
        switch (week_index) {
            case Calendar.SUNDAY:
                weekStr = getResources().getString(R.string.fisheye_week_sun);
                break;
            case Calendar.MONDAY:
                weekStr = getResources().getString(R.string.fisheye_week_mon);
                break;
            case Calendar.TUESDAY:
                weekStr = getResources().getString(R.string.fisheye_week_tu);
                break;
            case Calendar.WEDNESDAY:
                weekStr = getResources().getString(R.string.fisheye_week_thir);
                break;
            case Calendar.THURSDAY:
                weekStr = getResources().getString(R.string.fisheye_week_four);
                break;
            case Calendar.FRIDAY:
                weekStr = getResources().getString(R.string.fisheye_week_fifith);
                break;
            case Calendar.SATURDAY:
                weekStr = getResources().getString(R.string.fisheye_week_six);
                break;
        }

        if (null != mFishEyeTfrecordWeek) {
            mFishEyeTfrecordWeek.setText(weekStr);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loading time interval
     *
     * @param st st
     * @param et et
     * @return always null
     */
    private String[] loadDateInfo(String st, String et) {
        String splitXPoint = "\n";
        String splitItem = ",";
        String tfDateList = "2" ///< the index
                + splitItem + st + splitItem + et;///< index, start time, end time

        // The string always holds the one line "2,st,et", so the loop runs once, on a three-part
        // item with index 2.
        String[] items = tfDateList.split(splitXPoint);
        if (items.length >= 1) {
            for (String item : items) {
                String[] xiArray = item.split(splitItem);
                if (xiArray.length == 3) {
                    // st and et are sdf strings: the first 10 characters give the day and
                    // substring(11) gives the HH_mm_ss time.
                    String dayKey = xiArray[1].substring(0, 10);//The day is divided by the Key
                    String startTime = xiArray[1].substring(11);
                    String endTime = xiArray[2].substring(11);
                    Map<String, XPointInfo> dayPoints = mDayPoints.get(dayKey);
                    if (null == dayPoints) {
                        dayPoints = new HashMap<>();
                        mDayPoints.put(dayKey, dayPoints);
                    }
                    XPointInfo xp = dayPoints.get(startTime);
                    if (xp == null) {
                        xp = new XPointInfo();
                        xp.setIndex(Integer.valueOf(xiArray[0]));
                        xp.setSt(xiArray[1]);
                        xp.setEt(xiArray[2]);
                        xp.setStart(getSecondFromString(startTime));
                        xp.setEnd(getSecondFromString(endTime));
                        dayPoints.put(startTime, xp);
                    }
                }
            }
        }
        // Each call removes the day entry it draws, so mDayPoints is empty again on return and the
        // next call finds only its own day and point; the timeline then holds that one point.
        Iterator<Map.Entry<String, Map<String, XPointInfo>>> daysItor = mDayPoints.entrySet().iterator();
        if (daysItor.hasNext()) {
            List<Callipers.PointInfo> pis;
            Map.Entry<String, Map<String, XPointInfo>> dayItor = daysItor.next();
            Iterator<Map.Entry<String, XPointInfo>> itor = dayItor.getValue().entrySet().iterator();

            mCallipers.initPis();///< init the data
            pis = mCallipers.getPis();
            if (pis == null) {
                pis = new ArrayList<Callipers.PointInfo>();
                mCallipers.setPis(pis);
            } else {
                pis.clear();
            }
            while (itor.hasNext()) {
                pis.clear();
                XPointInfo xp = itor.next().getValue();
                pis.add(xp);
                daysItor.remove();
            }
            mCallipers.forceRedraw();///< redraw the timeline
        }

        return null;
    }

    /**
     * Parses HH_mm_ss into seconds of the day; for example 01_02_03 gives 3723. Fewer than three
     * parts, or parts that are not digits, throw.
     */
    private float getSecondFromString(String str) {
        String spl = "_";
        String[] strArry = str.split(spl);

        return Integer.valueOf(strArry[0]) * 3600 + Integer.valueOf(strArry[1]) * 60 + Integer.valueOf(strArry[2]);
    }

    /**
     * Compares the days of two sdf strings, counted from 1 January of startTime's year, and
     * reports whether endTime falls on the same day, an earlier one or a later one. Example: start
     * 2016-01-01_23_00_00 and end 2016-01-02_00_00_05 are days 0 and 1, giving THE_FOLLOW_DAY. The
     * final return is reached only on a parse failure.
     */
    private int isGoAcross(String startTime, String endTime) {
        try {
            String baseTime = startTime.substring(0, 4) + "-01-01_00_00_00";//Such as 2015-01-02 10:54:26 change to the time => 2015-01-01 00:00:00

            Date EnTime = sdf.parse(endTime);
            Date staTime = sdf.parse(startTime);
            Date baTime = sdf.parse(baseTime);

            long diffEndTime = EnTime.getTime() - baTime.getTime();// The distance between endTime and baTime
            long diffStartTime = staTime.getTime() - baTime.getTime();// The distance between startTime and baTime

            long daysEndTime = diffEndTime / (24 * 60 * 60 * 1000);//The days of endTime
            long daysStartTime = diffStartTime / (24 * 60 * 60 * 1000);//The days of startTime

            if (daysEndTime - daysStartTime > 0) {//隔天
                return THE_FOLLOW_DAY;
            } else if (daysEndTime - daysStartTime < 0) {
                return THE_LAST_DAY;
            } else if (daysEndTime - daysStartTime == 0) {
                return THE_SAME_DAY;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return THE_SAME_DAY;
    }

    /**
     * Handles the device's playback events on the UI thread, and only after the first seek. The
     * text before the first comma is read as seconds since the epoch and becomes the current
     * playback time; it is shown on the fisheye labels and checked against the selected entry's
     * day and bounds.
     */
    private P2pApi.IMediaEvent mMediaEvent = new P2pApi.IMediaEvent() {
        @Override
        public void onMediaEvent(String sessid, int type, final String event) {
            if (mIsItemClicked) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KLog.d("onMediaEvent..........");
                        String cbTime = event.substring(0, event.indexOf(","));
                        long longTime = Long.parseLong(cbTime) * 1000;

                        mDate.setTime(longTime);

                        if (isFishEye()) {
                            mCalendar.setTime(mDate);
                            initWeek();//显示周
                            if (null != mFishEyeTfrecordTime) {
                                mFishEyeTfrecordTime.setText(sdfTime.format(mCalendar.getTime()));
                            }
                        }

                        String startTime = sdf.format(mDate);

                        //The time of display
                        String displayTime = startTime.substring(11);

                        // mStartDate is set by the same seek that set mIsItemClicked, so it is
                        // already filled here.
                        switch (isGoAcross(mStartDate, startTime)) {
                            case THE_SAME_DAY:
                                /*
                                * 先判断返回的时间是否在列表中的时间区间，不是则抛弃。
                                * */
                                float thisTime = getSecondFromString(displayTime);
                                // Within the entry's bounds the pointer moves; for example bounds
                                // 79200 to 86399 accept 22:30:00, which is 81000.
                                if (thisTime >= mMediaEventCbStartTime && thisTime <= mMediaEventCbEndTime) {
                                    if (mCallipers != null) {
                                        mCallipers.setCurrentTiem(thisTime);
                                    }
                                }
                                /*
                                * 逐条读取录像，读完一个时间段的自动跳转到下一个时间段;
                                * */
                                if (thisTime > mMediaEventCbEndTime && mCurrentPosition > 0) {
                                    // When playback passes the entry's end on the same day, the
                                    // entry one index lower is selected; at index 0 nothing
                                    // further is sought.
                                    seekRecordTime(mCurrentPosition - 1);
                                }
                                break;
                            case THE_LAST_DAY:
                                //Neglect this data
                                KLog.d("Error of callback data and neglect");
                                break;
                            case THE_FOLLOW_DAY:
                                //the next day
                                if (mCurrentPosition > 0) {
                                    // Crossing into a later day also ends the entry, since every
                                    // entry stays within one day.
                                    seekRecordTime(mCurrentPosition - 1);
                                }
                                break;
                        }
                    }
                });
            }
        }
    };
    private Date mDate = new Date();// Avoid constantly recreating
    /**
     * Callipers calls this with an entry position; it is treated like a row tap, so it must index
     * mRecordList.
     */
    @Override
    public void playCurrentSec(int position) {
        seekRecordTime(position);
    }

    @Override
    protected void initData() {

    }

    /**
     * Shows each entry as start and end in the dotted display format and highlights the row at
     * selectItem.
     */
    private class RecordBackAdapter extends BaseAdapter {
        private List<TfRecordPlaybackBean> mList = new ArrayList<>();
        private Context mContext = null;
        private int selectItem = -1;

        public RecordBackAdapter(Context context) {
            mContext = context;
        }

        /**
         * Appends to its own list instead of replacing it, so its rows stay in step with
         * mRecordList only while it is called once with the whole list.
         */
        private void setList(List<TfRecordPlaybackBean> list) {//Adapter inital
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder myViewHolder;
            // Recycled rows reuse the holder kept in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                myViewHolder = new MyViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tf_record_playback, parent, false);
                myViewHolder.textView = convertView.findViewById(R.id.date_text);
                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
            }

            myViewHolder.textView.setText(mList.get(position).getStartTimeShow() + " — " + mList.get(position).getEndTimeShow());

            // Every row sets its background, so a recycled row that was once selected is cleared.
            if (position == selectItem) {
                convertView.setBackgroundColor(getResources().getColor(R.color.ripple_color));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        /**
         * Takes effect on the next redraw; seekRecordTime follows it with
         * notifyDataSetInvalidated.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        private class MyViewHolder {
            TextView textView;
        }
    }

    /**
     * Timeline point that also keeps the entry's full start and end strings; the touch handler
     * parses st to turn a tap offset into a seek time, while start and end in seconds of the day
     * are set through Callipers.PointInfo.
     */
    private class XPointInfo extends Callipers.PointInfo {
        private int index = 0;
        private String st = null;
        private String et = null;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getSt() {
            return st;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public String getEt() {
            return et;
        }

        public void setEt(String et) {
            this.et = et;
        }
    }

    /**
     * Runs on the Timer thread every GETBPS_TIME milliseconds: it polls the stream bit rate and,
     * when the value is positive, posts a UI update showing it divided by 1000 through the
     * bps_size string.
     */
    private class BpsTimerTask extends TimerTask {
        @Override
        public void run() {
            mBps = P2pApi.getStreamBps(mDevicesBean.getSessionid());
            KLog.d("sven mBps = " + mBps);
            if (mBps > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String bpsSize = String.format(mContext.getString(R.string.bps_size),
                                mBps / 1000);
                        if (null != mFishEyeTfrecordBps) {
                            mFishEyeTfrecordBps.setText(bpsSize);
                        }
                    }
                });
            }
        }
    }

    /**
     * Gives the decoder its surface and attaches the session's stream before connecting, so frames
     * have somewhere to render once the connection opens or resumes.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        KLog.i("on ");
        P2pApi.setDecodeSurface(holder.getSurface());

        P2pApi.mediaStreamAttach2Decoder(mDevicesBean.getSessionid());

        tryToConnectMedia();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Detaches the surface and pauses the stream; when a new surface appears, checkIfMediaConnect
     * resumes the stream if the connection is still up.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        KLog.i( "before resetCodec");
        P2pApi.setDecodeSurface(null);
        P2pApi.mediaStreamPause(mDevicesBean.getSessionid());
        KLog.i("after resetCodec");
    }

    /**
     * Each field is created only if it is null, so repeat calls do not schedule a second timer;
     * stopBpsTask nulls both, which lets a later call start again.
     */
    private void setBpsTask() {
        if (null == mBpsTimerTask) {
            mBpsTimerTask = new BpsTimerTask();
        }
        if (null == mBpsTimer) {
            mBpsTimer = new Timer();
            mBpsTimer.schedule(mBpsTimerTask, 0, GETBPS_TIME);
        }
    }

    private void stopBpsTask() {
        if (null != mBpsTimerTask) {
            mBpsTimerTask.cancel();
            mBpsTimerTask = null;
        }
        if (null != mBpsTimer) {
            mBpsTimer.cancel();
            mBpsTimer = null;
        }
    }

    /**
     * Connects only when the bean reports online status "1"; otherwise it hides the spinner, shows
     * the retry icon and asks the user to try later.
     */
    private void tryToConnectMedia() {
        if (checkDeviceIsOnline()) {
            checkIfMediaConnect();
        } else {
            if (isWidgetExist()) {
                if (mTfProgress.getVisibility() == View.VISIBLE) {
                    mTfProgress.setVisibility(View.GONE);
                }
                if (mTfBackward.getVisibility() == View.GONE) {
                    mTfBackward.setVisibility(View.VISIBLE);
                }
                ToastUtil.showToast(R.string.device_offline_try_later);
            }
        }
    }

    private boolean checkDeviceIsOnline() {
        return mDevicesBean != null && mDevicesBean.getOnlineStatus().equals("1");
    }

    /**
     * An existing connection is resumed rather than reopened, which pairs with the pause in
     * surfaceDestroyed.
     */
    private void checkIfMediaConnect() {
        if (!isMediaConnected()) {
            KLog.i("try to connect media...");
            if (isWidgetExist())
                mTfProgress.setVisibility(View.VISIBLE);
            connectMedia();
        } else {
            KLog.i("media already connect...");
            P2pApi.mediaStreamResume(mDevicesBean.getSessionid());
        }
    }

    private boolean isMediaConnected() {
        return P2pApi.getMediaConnStat(mDevicesBean.getSessionid()) == P2pApi.CONN_STAT_CONNECTED;
    }

    /**
     * Opens the media connection on a background thread with a timeout value of 10000. A timeout
     * hides the spinner and offers retry; a successful connection seeks to entry 0 if the list has
     * loaded and no seek has happened yet.
     */
    private void connectMedia() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                KLog.i("connect media and doInBackground...");
                P2pApi.openMediaConn(mDevicesBean.getSessionid(), 10000,
                        new P2pApi.IMeidaConnStatus() {
                            @Override
                            public void onTimeout() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isWidgetExist()) {
                                            mTfProgress.setVisibility(View.GONE);
                                            if (mTfBackward.getVisibility() == View.GONE) {
                                                mTfBackward.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onConnected() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (isWidgetExist()) {
                                            mTfProgress.setVisibility(View.GONE);
                                            if (null != mRecordList && mRecordList.size() != 0) {
                                                if (!mIsAllowSeekRec)
                                                    seekRecordTime(0);
                                            }
                                        }
                                    }
                                });
                                KLog.i("media onConnected...");
                            }

                        });
                return null;
            }
        }.execute();
    }

    /**
     * Hides the retry icon, then repeats the online check and the connection attempt.
     */
    @OnClick(R.id.tf_icon_backward)
    public void mediaReconnect() {
        if (mTfBackward.getVisibility() == View.VISIBLE) {
            mTfBackward.setVisibility(View.GONE);
        }
        tryToConnectMedia();
    }

    private boolean isWidgetExist() {
        return null != mTfProgress && null != mTfBackward;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Clears both flags and the global media callback so that events arriving afterwards are not
     * handled, and stops the bit-rate timer before the superclass tears down.
     */
    @Override
    protected void onDestroy() {
        mIsItemClicked = false;
        mIsAllowSeekRec = false;
        P2pApi.setGlobalMediaEventCb(null);
        stopBpsTask();
        super.onDestroy();
    }
}
