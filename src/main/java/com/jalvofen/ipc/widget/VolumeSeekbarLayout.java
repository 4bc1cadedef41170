/*
 * Wraps a BubbleSeekBar in an inflated volume layout and relays its progress to one
 * VolumeSeekbarCallback. Releasing the thumb reports the progress with isFirstSet false, while the
 * bar's final-progress report carries the flag most recently passed to setVolumeSeekBarProgress,
 * letting callers tell their own initial value from a user change. Live progress during a drag is
 * only logged.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.socks.library.KLog;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.widget.bubble.BubbleSeekBar;

public class VolumeSeekbarLayout extends RelativeLayout {

    private TextView mRightTv = null;
    private BubbleSeekBar mSeekBar = null;
    private VolumeSeekbarCallback mCallback = null;
    /**
     * Never cleared here: it keeps the value from the latest setVolumeSeekBarProgress call for
     * every later final-progress report.
     */
    private boolean mForbidFirstSet = false;

    public VolumeSeekbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.volume_seekbar_layout, this);
        ButterKnife.bind(view);

        mRightTv = view.findViewById(R.id.volume_right_bottom);
        mSeekBar = view.findViewById(R.id.volume_seekbar);
        mSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                KLog.d("abc onProgressChanged progress=" + progress + ", progressFloat=" + progressFloat);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                KLog.d("abc getProgressOnActionUp progress = " + progress);
                // A touch release always counts as a user change, so the stored flag is not
                // consulted; the callback must be set before the bar is touched, as it is called
                // without a null check.
                mCallback.onVolumeProgressListener(progress, false);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                KLog.d("abc getProgressOnFinally progress=" + progress + ", progressFloat=" + progressFloat);
                // Reports with the stored flag, so after setVolumeSeekBarProgress(40, true) each
                // final report says isFirstSet true until the flag is set again.
                mCallback.onVolumeProgressListener(progress, mForbidFirstSet);
            }
        });
    }

    public void setVolumeSeekBarProgress(int progress, boolean forbidFirstSet) {
        // The flag is stored before the progress changes so that any report the bar makes during
        // setProgress already sees it.
        mForbidFirstSet = forbidFirstSet;
        mSeekBar.setProgress(progress);
    }

    public void setVolumeSeekBarListener(VolumeSeekbarCallback seekbarCallback) {
         mCallback = seekbarCallback;
    }

    public interface VolumeSeekbarCallback {
        void onVolumeProgressListener(int progress, boolean isFirstSet);
    }

}
