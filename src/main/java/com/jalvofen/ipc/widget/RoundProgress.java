/*
 * Draws a grey full ring, then a blue arc over it from the top covering progress/60 of the circle,
 * with the progress number centred inside. setProgerss clamps its value to 0..60 and redraws. The
 * ring uses the smaller of the padded width and height, so it stays round in a view of any shape.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalvofen.ipc.R;

/**
 * A ring that fills clockwise as the 60-second wait for a new device runs, with the seconds in
 * its middle.
 */
public class RoundProgress extends View {

    private static final int MAX = 60;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress = 0;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(getResources().getColor(R.color.color_blue));
    }

    public void setProgerss(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Skips drawing when padding leaves no room, which would otherwise give a negative radius.
        if (size <= 0) {
            return;
        }
        // The radius subtracts one stroke so the ring's outer edge fits the size exactly. For
        // example, size 120 gives stroke 10 and radius 55, and 55 + 5 = 60 is half the size.
        float stroke = size / 12;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        mRingPaint.setColor(getResources().getColor(R.color.color_blue));
        // -90 degrees starts the arc at twelve o'clock. A progress of 15 sweeps 360 * 15 / 60 = 90
        // degrees, a quarter ring.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mRingPaint);

        mTextPaint.setTextSize(size / 4);
        // ascent is negative and descent positive, so this moves the baseline down until the
        // text's middle sits on cy.
        float y = cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
        canvas.drawText(String.valueOf(mProgress), cx, y, mTextPaint);
    }
}
