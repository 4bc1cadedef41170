/*
 * Inflates a layout holding a text view and a BubbleSeekBar into this RelativeLayout and forwards
 * the bar's progress to one SeekbarCallback. A report when the user lifts a finger always carries
 * false, while the final report carries the flag stored by the last setSeekBarProgress call. The
 * callback is invoked without a null check, so setSeekBarListener must be called before the bar
 * reports progress.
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

public class ItemSeekbarLayout extends RelativeLayout {
    private TextView mRightTv;
    private BubbleSeekBar mSeekBar;
    private SeekbarCallback mCallback;
    private boolean mForbidFirstSet;

    /**
     * Only the attribute-set constructor is provided, so the view is built from XML or with
     * explicit attributes.
     */
    public ItemSeekbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightTv = null;
        mSeekBar = null;
        mCallback = null;
        mForbidFirstSet = false;
        // Passing this as the root attaches the inflated layout directly to this view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_seekbar_layout, this);
        ButterKnife.bind(view);
        mRightTv = view.findViewById(R.id.tv_right_bottom);
        mSeekBar = view.findViewById(R.id.seekbar);
        mSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

                // Intermediate progress changes are only logged and never forwarded.
                KLog.d("abc onProgressChanged progress=" + progress + ", progressFloat=" + progressFloat);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                KLog.d("abc getProgressOnActionUp progress = " + progress);
                // A user lifting the finger is always reported with isFirstSet false.
                mCallback.onProgressListener(progress, false);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                KLog.d("abc getProgressOnFinally progress=" + progress + ", progressFloat=" + progressFloat);
                // The final report carries whatever flag the last setSeekBarProgress call stored.
                mCallback.onProgressListener(progress, mForbidFirstSet);
            }
        });
    }

    /**
     * The flag is stored before setProgress, so a final report caused by this call carries it; it
     * stays set for later reports until the next call.
     */
    public void setSeekBarProgress(int progress, boolean forbidFirstSet) {
        mForbidFirstSet = forbidFirstSet;
        mSeekBar.setProgress(progress);
    }

    public void setSeekBarListener(SeekbarCallback callback) {
        mCallback = callback;
    }


    /**
     * isFirstSet is false for finger-up reports and otherwise equals the last forbidFirstSet
     * value.
     */
    public interface SeekbarCallback {
        void onProgressListener(int progress, boolean isFirstSet);
    }
}
