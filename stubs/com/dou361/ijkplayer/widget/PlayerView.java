// Stand-in for jjdxm-ijkplayer (com.dou361.ijkplayer.widget.PlayerView): a player that renders nothing.
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dou361.ijkplayer.listener.OnPlayerBackListener;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;

/**
 * Adds a player box to rootView: a top bar (back control and title), the thumbnail in place of the
 * picture, a centre play/pause control and a status line that reports the player's state and source.
 * No video is decoded or drawn.
 */
public class PlayerView {

    private static final String TAG = "PlayerView";

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_RELEASED = 4;
    private static final String[] STATE_EN = {"Ready", "Playing", "Paused", "Cannot play this video", "Stopped"};
    private static final String[] STATE_ZH = {"准备就绪", "正在播放", "已暂停", "无法播放该视频", "已停止"};

    private final Activity mActivity;
    private final TextView mTitle;
    private final ImageView mThumbnail;
    private final TextView mCenterPlay;
    private final TextView mStatus;
    private final TextView mStream;
    private String mSource;
    private int mState = STATE_IDLE;
    private boolean mChinese;
    private boolean mPausedByLifecycle;
    private OnPlayerBackListener mBackListener;

    public PlayerView(Activity activity, View rootView) {
        mActivity = activity;
        // Builds its own box, which is then added to rootView, so rootView must be a ViewGroup;
        // the library's PlayerView instead finds its views inside the player layout the activity
        // already includes.
        FrameLayout box = new FrameLayout(activity);
        box.setBackgroundColor(Color.BLACK);
        mThumbnail = new ImageView(activity);
        box.addView(mThumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(activity);
        TextView back = text(activity, "<");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) {
                    mBackListener.onPlayerBack();
                } else {
                    mActivity.finish();
                }
            }
        });
        mTitle = text(activity, "");
        mStream = text(activity, "");
        topBar.addView(back);
        topBar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        topBar.addView(mStream);
        box.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mCenterPlay = text(activity, "");
        mCenterPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_PLAYING) {
                    setState(STATE_PAUSED);
                } else if (mState == STATE_PAUSED) {
                    setState(STATE_PLAYING);
                }
            }
        });
        box.addView(mCenterPlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStatus = text(activity, "");
        box.addView(mStatus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ((ViewGroup) rootView).addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showState();
    }

    private static TextView text(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    public PlayerView setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /** 0 fits the thumbnail in the box, 1 fills the box, 2 keeps its size, 3 stretches it. */
    public PlayerView setScaleType(int scaleType) {
        // Only the thumbnail's scale type is set, with values outside 0 to 3 falling back to
        // FIT_CENTER, unlike the library, where the value scales the video.
        ImageView.ScaleType[] types = {ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_CROP,
                ImageView.ScaleType.CENTER, ImageView.ScaleType.FIT_XY};
        mThumbnail.setScaleType(scaleType >= 0 && scaleType < types.length ? types[scaleType] : types[0]);
        return this;
    }

    /** true: taps on the centre control do nothing. */
    public PlayerView forbidTouch(boolean forbidTouch) {
        mCenterPlay.setEnabled(!forbidTouch);
        return this;
    }

    /** Hides the stream label (network stream or local file). */
    public PlayerView hideSteam(boolean isHide) {
        mStream.setVisibility(isHide ? View.GONE : View.VISIBLE);
        return this;
    }

    public PlayerView hideCenterPlayer(boolean isHide) {
        mCenterPlay.setVisibility(isHide ? View.GONE : View.VISIBLE);
        return this;
    }

    /** The language of the player's own texts. */
    public PlayerView setLanguage(boolean isChinese) {
        mChinese = isChinese;
        showState();
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        listener.onShowThumbnail(mThumbnail);
        return this;
    }

    /** A URL or a file path. */
    public PlayerView setPlaySource(String source) {
        mSource = source;
        mStream.setText(source != null && source.contains("://") && !source.startsWith("file://") ? "network" : "local");
        showState();
        return this;
    }

    public PlayerView setPlayerBackListener(OnPlayerBackListener listener) {
        mBackListener = listener;
        return this;
    }

    /** With no source the player reports an error. */
    public PlayerView startPlay() {
        setState(TextUtils.isEmpty(mSource) ? STATE_ERROR : STATE_PLAYING);
        return this;
    }

    public void onPause() {
        if (mState == STATE_PLAYING) {
            mPausedByLifecycle = true;
            setState(STATE_PAUSED);
        }
    }

    public void onResume() {
        if (mPausedByLifecycle && mState == STATE_PAUSED) {
            mPausedByLifecycle = false;
            setState(STATE_PLAYING);
        }
    }

    public void onDestroy() {
        setState(STATE_RELEASED);
    }

    /** Landscape shows the player full screen. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Back in landscape returns to portrait and is consumed (true). */
    public boolean onBackPressed() {
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    private void setState(int state) {
        mState = state;
        showState();
        Log.i(TAG, "state " + STATE_EN[state] + ": " + mSource);
    }

    private void showState() {
        mStatus.setText((mChinese ? STATE_ZH : STATE_EN)[mState] + (mSource == null ? "" : "  " + mSource));
        mCenterPlay.setText(mState == STATE_PLAYING ? "||" : "▶");
    }
}
