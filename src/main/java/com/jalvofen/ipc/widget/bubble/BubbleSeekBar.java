/*
 * Maps a horizontal drag onto a float value between mMin and mMax, and draws a track, a thumb and,
 * only while dragging, a bubble showing the rounded value. Touch events move the value through
 * moveTo, which reports each change through onProgressChanged. Lifting or cancelling the drag
 * rounds the value to a whole number and calls getProgressOnActionUp. setProgress places a value
 * from code without rounding it, then calls onProgressChanged and getProgressOnFinally.
 */
package com.jalvofen.ipc.widget.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvofen.ipc.R;

/**
 * A seek bar over [bubble_seek_bar_min, bubble_seek_bar_max] (default 0..100) that shows the
 * value in a bubble above the thumb while it is dragged. On release the value snaps to a whole
 * number and getProgressOnActionUp reports it; a value set by code is reported through
 * getProgressOnFinally.
 */
public class BubbleSeekBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMin;
    private final float mMax;
    private final float mTrackHeight;
    private final float mThumbRadius;
    private final float mBubbleRadius;
    private float mProgress;
    private boolean mDragging = false;
    private OnProgressChangedListener mListener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        float min = ta.getFloat(R.styleable.BubbleSeekBar_bubble_seek_bar_min, 0);
        float max = ta.getFloat(R.styleable.BubbleSeekBar_bubble_seek_bar_max, 100);
        ta.recycle();
        mMin = min;
        // A max not above min becomes min + 1, so the range is never empty and the divisions in
        // onDraw and moveTo never divide by zero: min 10 with max 5 gives 10..11.
        mMax = max > min ? max : min + 1;
        mProgress = mMin;
        float density = getResources().getDisplayMetrics().density;
        mTrackHeight = 2 * density;
        mThumbRadius = 8 * density;
        mBubbleRadius = 14 * density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public void setProgress(float progress) {
        mProgress = clamp(progress);
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), mProgress);
            mListener.getProgressOnFinally(this, getProgress(), mProgress);
        }
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    private float clamp(float value) {
        return Math.max(mMin, Math.min(mMax, value));
    }

    private float trackLeft() {
        // Both track ends are inset by the thumb radius so the thumb stays inside the view at
        // either extreme.
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float trackY() {
        // The track sits below the bubble's space, 1.5 thumb radii further down. onMeasure adds
        // one more radius below it for the thumb, giving 2 × bubble + 2.5 × thumb.
        return getPaddingTop() + 2 * mBubbleRadius + mThumbRadius * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * mBubbleRadius + 2.5f * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = trackLeft();
        float right = trackRight();
        float y = trackY();
        // Places the thumb linearly: left 20, right 220, range 0..100 and progress 25 give x = 70.
        float x = left + (right - left) * (mProgress - mMin) / (mMax - mMin);
        int accent = getResources().getColor(R.color.color_blue);

        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(x, y - mTrackHeight / 2, right, y + mTrackHeight / 2, mPaint);
        mPaint.setColor(accent);
        canvas.drawRect(left, y - mTrackHeight / 2, x, y + mTrackHeight / 2, mPaint);
        canvas.drawCircle(x, y, mThumbRadius, mPaint);

        if (mDragging) {
            float bubbleY = getPaddingTop() + mBubbleRadius;
            canvas.drawCircle(x, bubbleY, mBubbleRadius, mPaint);
            // Shifting the baseline by half of ascent plus descent centres the number vertically
            // in the bubble.
            canvas.drawText(String.valueOf(getProgress()), x,
                    bubbleY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                // Stops the parent from taking over the gesture while the thumb is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                // Only a real release moves to the final touch point, while a cancel keeps the
                // last value.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    moveTo(event.getX());
                }
                // Rounds and then clamps, because a fractional bound can round outside the range:
                // with min 0.4, progress 0.4 rounds to 0 and clamps back to 0.4. This snap does
                // not call onProgressChanged.
                mProgress = clamp(getProgress());
                invalidate();
                if (mListener != null) {
                    mListener.getProgressOnActionUp(this, getProgress(), mProgress);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        // Maps the touch x back to a value: trackLeft 20, width 200 and x = 120 over 0..100 give
        // 50. A view too narrow to have a track gives mMin.
        float value = width <= 0 ? mMin : clamp(mMin + (x - trackLeft()) / width * (mMax - mMin));
        if (value != mProgress) {
            mProgress = value;
            if (mListener != null) {
                mListener.onProgressChanged(this, getProgress(), mProgress);
            }
        }
        // Redraws even without a change so the bubble appears as soon as a drag starts.
        invalidate();
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }
}
