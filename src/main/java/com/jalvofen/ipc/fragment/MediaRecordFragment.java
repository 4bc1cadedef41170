/*
 * Record button on the video play screen, built from a portrait or a landscape layout. A tap does
 * not record by itself: it posts a RecordMessageEvent to start or stop, chosen from P2pApi's
 * current local-record state, and then flips the icon. The icon also follows
 * MediaRecordControlMessageEvent for the same orientation and returns to idle on a media-stream
 * stop. setRtmp disables the button for RTMP streams, and the host must be a VideoPlayActivity
 * because of the cast in onCreateView.
 */
package com.jalvofen.ipc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mk.p2p.P2pApi;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.activity.VideoPlayActivity;
import com.jalvofen.ipc.event.MediaRecordControlMessageEvent;
import com.jalvofen.ipc.event.MediaStreamPauseMessageEvent;
import com.jalvofen.ipc.event.RecordMessageEvent;
import com.jalvofen.ipc.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaRecordFragment extends Fragment {
    /**
     * Stream kinds accepted by setRtmp. Only RTMP_STREAM disables recording.
     */
    public static final int P2P_STREAM = 0;
    public static final int RTMP_STREAM = 1;
    private VideoPlayActivity mActivity = null;
    private ImageView mImage = null;
    private boolean mIsLand = false;
    private String mSessionId = null;
    /**
     * Stays -1 until setRtmp is called. Only the RTMP_STREAM value changes how control events are
     * handled.
     */
    public int mStream = -1;

    /**
     * Stores the orientation and session id in the arguments, which onCreateView reads back.
     * Creating the fragment another way leaves getArguments() null.
     */
    public static MediaRecordFragment newInstance(boolean isLand, String sessionid){
        MediaRecordFragment fragment = new MediaRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLand", isLand);
        bundle.putString("sessionid", sessionid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casting to VideoPlayActivity means this fragment fails in any other host activity.
        mActivity = (VideoPlayActivity)getActivity();
        mSessionId = getArguments().getString("sessionid");
        mIsLand = getArguments().getBoolean("isLand");
        View rootView = null;

        // The orientation flag selects the layout only. Both layouts must contain iv_record_icon,
        // or mImage is null below.
        if (mIsLand == true) {
            rootView = inflater.inflate(R.layout.fragment_media_record_land, container, false);
        }
        else{
            rootView = inflater.inflate(R.layout.fragment_media_record, container, false);
        }

        mImage = rootView.findViewById(R.id.iv_record_icon);
        // In RTMP play mode the button starts greyed out and disabled, so taps do nothing.
        if (mActivity.mPlayType == VideoPlayActivity.PLAY_TYPE.RTMP){
            mImage.setImageResource(R.drawable.icon_record_disable);
            mImage.setEnabled(false);
        }
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // During RTMP preparation a tap only asks the user to retry.
                if (mActivity.mPlayType == VideoPlayActivity.PLAY_TYPE.RTMP_PREPARE){
                    ToastUtil.showToast(R.string.video_initialize_retry);
                }else {
                    // Recording is requested only when both the RPC and the media connections are
                    // up.
                    if ((mActivity.isRPCConnected()== false)||(mActivity.isMediaConnected()== false)){
                        ToastUtil.showToast(R.string.device_offline_network_error);
                    }else {
                        // The toggle is decided by P2pApi's live state, not by the icon. If local
                        // recording is on, a stop is sent; otherwise a start is sent.
                        if (P2pApi.isLocalRecordEnabled() == true) {
                            sendMessageRecord(false);
                            mImage.setImageResource(R.drawable.icon_record);
                        } else {
                            sendMessageRecord(true);
                            mImage.setImageResource(R.drawable.icon_recording);
                        }
                    }
                }
            }
        });

        EventBus.getDefault().register(this);
        return rootView;
    }

    private void sendMessageRecord(boolean start){
        RecordMessageEvent event = new RecordMessageEvent();
        if (start == true){
            event.setEventType(RecordMessageEvent.EVENT_TYPE.RECORD_START);
        }else {
            event.setEventType(RecordMessageEvent.EVENT_TYPE.RECORD_STOP);
        }
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMdiaStreamPauseMessageEvent(MediaStreamPauseMessageEvent streamPauseMessageEvent){
        MediaStreamPauseMessageEvent.EVENT_TYPE eventType = streamPauseMessageEvent.getEventType();

        // The isEnabled check keeps a disabled RTMP button showing its greyed-out icon.
        if (eventType == MediaStreamPauseMessageEvent.EVENT_TYPE.MEDIA_STREAM_STOP && mImage.isEnabled()){
            mImage.setImageResource(R.drawable.icon_record);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordControlMessageEvent(MediaRecordControlMessageEvent recordControlMessageEvent){
        // RTMP streams ignore record control events, leaving the disabled icon in place.
        if (mStream == RTMP_STREAM) {
            return;
        }

        MediaRecordControlMessageEvent.EVENT_TYPE eventType = recordControlMessageEvent.getEventType();
        // A portrait and a landscape instance can both be registered. Each updates its icon only
        // for events that carry its own orientation.
        if (mIsLand == recordControlMessageEvent.isLand()) {
            if (eventType == MediaRecordControlMessageEvent.EVENT_TYPE.RECORD_STOP_ING) {
                mImage.setImageResource(R.drawable.icon_record);
            } else if (eventType == MediaRecordControlMessageEvent.EVENT_TYPE.RECORD_START_ING) {
                mImage.setImageResource(R.drawable.icon_recording);
            }
        }
    }

    /**
     * Safe to call before the view exists: with mImage null, only mStream is stored. Values other
     * than 0 and 1 change no icon.
     */
    public void setRtmp(int stream){
        if (mImage != null) {
            if (stream == RTMP_STREAM) {
                mImage.setImageResource(R.drawable.icon_record_disable);
                mImage.setEnabled(false);
            } else if (stream == P2P_STREAM) {
                mImage.setImageResource(R.drawable.icon_record);
                mImage.setEnabled(true);
            }
        }
        mStream = stream;
    }

    @Override
    public void onDestroyView() {
        // Balances the registration in onCreateView so no events reach a view that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * INVISIBLE keeps the button's space in the layout, so nearby views do not shift.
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
