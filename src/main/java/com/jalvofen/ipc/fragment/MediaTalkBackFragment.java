/*
 * Push-to-talk button for the video play screen. Pressing the button, when the connection check
 * passes, switches the title to a voice-wave view, starts the wave, and starts a chronometer. On
 * the first tick at least one second after the press, the tick listener turns on P2pApi talk mode
 * with the local mic on and the remote mic off, once per press. On release or cancel, talk mode is
 * reversed only if it was turned on; otherwise an accepted press shows a "too short" toast. The
 * touch and tick listeners share mChronometerCount, mAllowOpenLocalMic and mPressAccepted, and
 * each release resets all three.
 */
package com.jalvofen.ipc.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mk.p2p.P2pApi;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.VideoPlayActivity;
import com.jalvofen.ipc.util.ToastUtil;
import com.jalvofen.ipc.widget.LineWaveVoiceView;

public class MediaTalkBackFragment extends Fragment{
    private VideoPlayActivity mActivity = null;
    private ImageView mImage = null;
    private boolean mTalk = false;
    private LineWaveVoiceView mLineWaveVoiceView = null;
    private Chronometer mChronometer = null;
    private boolean mIsLand = false;
    private String mSessionId = null;
    private String mTimeString = null;
    private TextView mTitle = null;
    private RelativeLayout mLineWaveVoiceLayout = null;

    private AnimationSet mAnimationSet = null;                              //按钮按下动画
    private ScaleAnimation mScaleAnimation = null;

    /**
     * Whole seconds since the press began. -1 means no timed press is in progress.
     */
    private long mChronometerCount = -1;
    /**
     * True until talk mode has been turned on for the current press, so the tick listener opens
     * the mic only once.
     */
    private boolean mAllowOpenLocalMic = true;
    /**
     * Marks that the current press passed the connection check, so a rejected press gets no "too
     * short" toast on release.
     */
    private boolean mPressAccepted = false;

    public static MediaTalkBackFragment newInstance(boolean isLand, String sessionid){
        MediaTalkBackFragment fragment = new MediaTalkBackFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLand", isLand);
        bundle.putString("sessionid", sessionid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (VideoPlayActivity)getActivity();
        mSessionId = getArguments().getString("sessionid");
        mIsLand = getArguments().getBoolean("isLand");
        View rootView = null;

        if (mIsLand == true) {
            rootView = inflater.inflate(R.layout.fragment_media_talk_back_land, container, false);
        }
        else{
            rootView = inflater.inflate(R.layout.fragment_media_talk_back, container, false);
        }

        mTitle = rootView.findViewById(R.id.talk_back_title);
        mLineWaveVoiceLayout = rootView.findViewById(R.id.LineWaveVoiceLayout);
        mLineWaveVoiceView = rootView.findViewById(R.id.LineWaveVoiceView);
        mChronometer = rootView.findViewById(R.id.LineWaveVoiceChronometer);
        mImage = rootView.findViewById(R.id.iv_talk_back_icon);
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Integer division floors to whole seconds, so 999 ms gives 0 and 1500 ms gives 1.
                mChronometerCount = (SystemClock.elapsedRealtime() - chronometer.getBase())/1000;
                // A count of 1 or more means the user has held the button for at least one second.
                // Only then is the talk path opened.
                if (mChronometerCount > 0 && mAllowOpenLocalMic) {
                    P2pApi.setTalkingMode(P2pApi.TALK_MODE_RECORD_START);
                    P2pApi.setLocalMicEnabled(true);
                    P2pApi.setRemoteMicEnabled(null, false);
                    mAllowOpenLocalMic = false;
                }
            }
        });
        mImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction())//根据动作来执行代码
                {
                    case MotionEvent.ACTION_DOWN://按下
                    {
                        // RTMP play is always allowed. P2P play needs both connections up. Any
                        // other play type, such as RTMP_PREPARE, is refused with a toast.
                        if ((mActivity.mPlayType == VideoPlayActivity.PLAY_TYPE.RTMP) || ((mActivity.mPlayType == VideoPlayActivity.PLAY_TYPE.P2P) && (mActivity.isRPCConnected() == true) && (mActivity.isMediaConnected() == true))) {
                            mPressAccepted = true;
                            openLocalMic();
                            // The press animation is built on the first accepted press and reused
                            // for later presses.
                            if (mAnimationSet == null && mScaleAnimation == null) {
                                mAnimationSet = new AnimationSet(true);//设置动画集合，可以播放多个动画
                                // Scales from 1.0 to 1.3 around the button's centre over 50 ms, a
                                // short pulse on press.
                                mScaleAnimation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                mScaleAnimation.setDuration(50);//设置动画播放时长
                                mAnimationSet.addAnimation(mScaleAnimation);//添加动画
                            }
                            mImage.startAnimation(mAnimationSet);//执行动画
                        } else {
                            ToastUtil.showToast(R.string.device_offline_network_error);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // A count above zero means the tick listener opened talk mode, so it is
                        // reversed here. A press released in under a second never opened it.
                        if (mChronometerCount > 0) {
                            P2pApi.setTalkingMode(P2pApi.TALK_MODE_RECORD_END);
                            P2pApi.setLocalMicEnabled(false);
                            P2pApi.setRemoteMicEnabled(null, true);
                        } else if (mPressAccepted) {
                            ToastUtil.showToast(R.string.keystroke_time_too_short);
                        }
                        // These resets let the next press start from a clean state, whichever
                        // branch ran above.
                        mPressAccepted = false;
                        mAllowOpenLocalMic = true;
                        mChronometerCount = -1;
                        closeLocalMic();
                        break;
                    }
                    default:
                        break;
                }
                // Returning true for every action, ACTION_DOWN included, keeps the matching UP and
                // CANCEL events coming to this listener.
                return true;
            }
        });

        return rootView;
    }

    /**
     * Restores the title, hides the wave layout, stops the wave if it is running, and resets and
     * stops the chronometer. Any saved time string is dropped, so the next open starts from zero.
     */
    private void closeLocalMic(){
        if (mTitle != null && mLineWaveVoiceLayout != null) {
            mTitle.setVisibility(View.VISIBLE);
            mLineWaveVoiceLayout.setVisibility(View.GONE);
        }

        mImage.setImageResource(R.drawable.icon_intercom);
        if (mLineWaveVoiceView != null) {
            if (mLineWaveVoiceView.isStart() == true) {
                mLineWaveVoiceView.stopRecord();
            }
        }
        if (mChronometer != null) {
            // Resetting the base before stopping leaves the chronometer showing zero for the next
            // press.
            mChronometer.setBase(SystemClock.elapsedRealtime());
            mChronometer.stop();
            if (mTimeString != null){
                mTimeString = null;
            }
        }
    }

    private void openLocalMic(){
        if (mTitle != null && mLineWaveVoiceLayout != null){
            mTitle.setVisibility(View.GONE);
            mLineWaveVoiceLayout.setVisibility(View.VISIBLE);
        }

        mImage.setImageResource(R.drawable.icon_intercom_press);
        if (mLineWaveVoiceView != null){
            if (mLineWaveVoiceView.isStart() == false){
                mLineWaveVoiceView.startRecord();
            }
        }
        if (mChronometer != null){
            // With no saved time, the count starts at zero. Otherwise the base is moved back by
            // the saved seconds, so the display carries on from that value.
            if (mTimeString == null) {
                mChronometer.setBase(SystemClock.elapsedRealtime());
            }else {
                mChronometer.setBase(SystemClock.elapsedRealtime() - getTimeLong(mTimeString) * 1000);
            }
            mChronometer.start();
        }
    }

    /**
     * Stays false from the tick that opens talk mode until the next release or cancel.
     */
    public boolean isAllowOpenLocalMic(){
        return mAllowOpenLocalMic;
    }

    /**
     * Expects "mm:ss": characters 0-1 are minutes and 3-4 are seconds. For example, "02:05" gives
     * 2*60+5 = 125. Shorter strings or non-digit characters throw.
     */
    private long getTimeLong(String timeString){
        int minute = Integer.parseInt(timeString.substring(0, 2));
        int second = Integer.parseInt(timeString.substring(3, 5));

        return minute * 60 + second;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    public void hideIcon(){
        if (mImage != null){
            mImage.setVisibility(View.INVISIBLE);
        }
    }

    public void showIcon(){
        if (mImage != null){
            mImage.setVisibility(View.VISIBLE);
        }
    }
}
