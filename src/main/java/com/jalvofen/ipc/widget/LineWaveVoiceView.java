/*
 * Draws fifteen evenly spaced round-capped vertical lines across the width. startRecord runs an
 * endless one-second animator whose phase, from 0 to 2π, makes onDraw resize each line. stopRecord
 * cancels the animator and redraws the lines at zero length. startRecord calls stopRecord first,
 * so repeated calls never leave two animators running, and detaching the view stops the animator
 * as well.
 */
package com.jalvofen.ipc.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalvofen.ipc.R;

/**
 * Vertical lines that wave while the user talks (startRecord) and lie flat otherwise.
 */
public class LineWaveVoiceView extends View {

    private static final int LINES = 15;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase = 0;
    private boolean mStart = false;

    public LineWaveVoiceView(Context context) {
        this(context, null);
    }

    public LineWaveVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.color_blue));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public boolean isStart() {
        return mStart;
    }

    public void startRecord() {
        stopRecord();
        mStart = true;
        mAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRecord() {
        mStart = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mPhase = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRecord();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = (float) getWidth() / LINES;
        // The stroke is half a step, so each gap is as wide as a line. maxHalf leaves half a
        // stroke at each end, so the round caps stay inside the view's height.
        float stroke = step / 2;
        float centerY = getHeight() / 2f;
        float maxHalf = (getHeight() - stroke) / 2f;
        mPaint.setStrokeWidth(stroke);
        for (int i = 0; i < LINES; i++) {
            float x = step * i + step / 2;
            float half = 0;
            if (mStart) {
                // louder in the middle, each line a little behind its left neighbour
                double envelope = Math.sin(Math.PI * (i + 0.5) / LINES);
                // The last factor ranges from 0.1 to 1.0, so no line goes flat while recording.
                // The envelope is sin(π/2) = 1 for the middle line (i = 7) and about 0.10 for the
                // outer lines. Each line lags its left neighbour by 0.8 rad of phase.
                half = (float) (maxHalf * envelope * (0.55 + 0.45 * Math.sin(mPhase - i * 0.8)));
            }
            canvas.drawLine(x, centerY - half, x, centerY + half, mPaint);
        }
    }
}
