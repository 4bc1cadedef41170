/*
 * Animates a progress indicator through idle, loading, success and failed states kept in mState.
 * startLoading runs an endless rotation that drives mAngle. loadingComplete or loadingFailed
 * replace it with a 600 ms animation that drives mFraction from 0 to 1, and the caller's listener
 * is attached to that animation so it hears when the end animation finishes. onDraw reads the
 * state and the current value to pick what to draw, and draws nothing while idle.
 */
package com.jalvofen.ipc.widget.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalvofen.ipc.R;

/**
 * A spinning arc while loading; on completion it closes into a circle and draws a tick, on
 * failure a cross, then tells the given listener that the end animation is over.
 */
public class LoadingView2 extends View implements InvalidateCallback {

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILED = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mWidth = 0;
    private int mHeight = 0;
    private int mState = STATE_IDLE;
    private float mAngle = 0;
    private float mFraction = 0;
    private ValueAnimator mAnimator;

    public LoadingView2(Context context) {
        this(context, null);
    }

    public LoadingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(getResources().getColor(R.color.color_blue));
    }

    @Override
    public void redraw() {
        invalidate();
    }

    public void setUpWH(int w, int h) {
        // Sets the preferred size used by onMeasure; zero or negative keeps the 48dp default.
        mWidth = w;
        mHeight = h;
        requestLayout();
    }

    public void startLoading() {
        stopAnimator();
        mState = STATE_LOADING;
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(1000);
        // Makes one full turn per second, linear and endless, until another call stops it.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                redraw();
            }
        });
        mAnimator.start();
    }

    public void loadingComplete(Animator.AnimatorListener listener) {
        finish(STATE_SUCCESS, listener);
    }

    public void loadingFailed(Animator.AnimatorListener listener) {
        finish(STATE_FAILED, listener);
    }

    private void finish(int state, Animator.AnimatorListener listener) {
        stopAnimator();
        mState = state;
        mFraction = 0;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(600);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (float) animation.getAnimatedValue();
                redraw();
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    private void stopAnimator() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, because cancelling would otherwise call
            // onAnimationCancel and onAnimationEnd on them, including a previous caller's finish
            // listener.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a loading spin is stopped on detach; a running success or failure animation is left
        // to finish.
        if (mState == STATE_LOADING) {
            stopAnimator();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (48 * getResources().getDisplayMetrics().density);
        int w = mWidth > 0 ? mWidth : fallback;
        int h = mHeight > 0 ? mHeight : fallback;
        // resolveSize lets the parent's spec override the preferred size.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == STATE_IDLE) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Stroke and radius scale with the shorter side so the stroke stays inside the view: 160px
        // gives stroke 10 and radius 70.
        float r = size / 2 - stroke;
        mPaint.setStrokeWidth(stroke);
        mOval.set(cx - r, cy - r, cx + r, cy + r);

        if (mState == STATE_LOADING) {
            // Draws a 270° arc that starts at the top and is rotated by mAngle.
            canvas.drawArc(mOval, mAngle - 90, 270, false, mPaint);
            return;
        }
        // the circle closes in the first half, the mark is drawn in the second
        canvas.drawArc(mOval, -90, 360 * Math.min(1f, mFraction * 2), false, mPaint);
        // mark runs from 0 to 1 over the second half of the animation, so fraction 0.75 gives 0.5.
        float mark = Math.max(0f, mFraction * 2 - 1);
        if (mark <= 0) {
            return;
        }
        float d = r / 2;
        if (mState == STATE_SUCCESS) {
            // short stroke down to the bottom point, then the long stroke up to the right
            float x0 = cx - d, y0 = cy;
            float x1 = cx - d / 3, y1 = cy + d * 2 / 3;
            float x2 = cx + d, y2 = cy - d * 2 / 3;
            // The tick's short stroke fills the first third of mark, and t2 grows from 0 at mark
            // 1/3 to 1 at mark 1 for the long stroke. With r = 70, d = 35 and the points are (cx −
            // 35, cy), (cx − 11.7, cy + 23.3) and (cx + 35, cy − 23.3).
            float t1 = Math.min(1f, mark * 3);
            canvas.drawLine(x0, y0, x0 + (x1 - x0) * t1, y0 + (y1 - y0) * t1, mPaint);
            if (mark > 1f / 3) {
                float t2 = (mark - 1f / 3) * 1.5f;
                canvas.drawLine(x1, y1, x1 + (x2 - x1) * t2, y1 + (y2 - y1) * t2, mPaint);
            }
        } else {
            // Both diagonals of the square of side 2d around the centre grow from the top corners
            // at the same rate and reach their opposite corners at mark 1.
            float t = mark * d * 2;
            canvas.drawLine(cx - d, cy - d, cx - d + t, cy - d + t, mPaint);
            canvas.drawLine(cx + d, cy - d, cx + d - t, cy - d + t, mPaint);
        }
    }
}
