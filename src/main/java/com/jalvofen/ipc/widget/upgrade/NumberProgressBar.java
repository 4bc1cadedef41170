/*
 * Draws a thin horizontal progress bar with the percentage as text placed just after the filled
 * part, and a light grey remainder after the text. setProgress clamps the value to 0..100 and,
 * only when the value changes, redraws and tells the listener. onMeasure makes the height fit the
 * taller of the bar and the text line. onDraw then lays out the filled bar, the text and the
 * remainder from left to right.
 */
package com.jalvofen.ipc.widget.upgrade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvofen.ipc.R;

/**
 * A horizontal download bar out of 100 with the percentage written at the end of the filled part.
 */
public class NumberProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBarHeight;
    private final float mTextOffset;
    private int mProgress = 0;
    private OnProgressBarListener mListener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBarHeight = 2 * density;
        mTextOffset = 3 * density;
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setColor(getResources().getColor(R.color.color_blue));
    }

    public void setOnProgressBarListener(OnProgressBarListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        // Out-of-range input is pinned rather than rejected: 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(MAX, progress));
        // Setting the same value again neither redraws nor calls the listener.
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChange(mProgress, MAX);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text line height is descent minus ascent, since ascent is negative; at 12 sp it normally
        // exceeds the 2 dp bar.
        int height = (int) Math.ceil(Math.max(mBarHeight, mTextPaint.descent() - mTextPaint.ascent()))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Text width and both gaps are taken out so the label still fits at 100%. Example at
        // density 1, width 300, no padding, text 30: usable = 300 - 30 - 6 = 264, and at 50% the
        // filled part ends at 132.
        float usable = right - left - textWidth - 2 * mTextOffset;
        float reachedEnd = left + usable * mProgress / MAX;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        mBarPaint.setColor(getResources().getColor(R.color.color_blue));
        if (mProgress > 0) {
            canvas.drawRect(left, centerY - mBarHeight / 2, reachedEnd, centerY + mBarHeight / 2, mBarPaint);
        }
        float textX = mProgress > 0 ? reachedEnd + mTextOffset : left;
        // Subtracting half of (ascent + descent) centres the glyphs vertically on centerY instead
        // of sitting them on the baseline.
        canvas.drawText(text, textX, centerY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        float unreachedStart = textX + textWidth + mTextOffset;
        // At 100% the remainder would start at left + usable + text + 2 gaps, which equals right,
        // so nothing grey is drawn.
        if (unreachedStart < right) {
            mBarPaint.setColor(Color.LTGRAY);
            canvas.drawRect(unreachedStart, centerY - mBarHeight / 2, right, centerY + mBarHeight / 2, mBarPaint);
        }
    }
}
