// Stand-in for the zxing capture module (com.app.zxing.ViewfinderView): the scan frame over the preview.
package com.app.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Dims the preview around a centred square frame, where the code is to be held. */
public class ViewfinderView extends View {

    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x60000000);
        mFramePaint.setColor(Color.GREEN);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Draws the frame again, over a new preview. */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        canvas.drawRect(0, 0, width, top, mMaskPaint);
        canvas.drawRect(0, top, left, top + side, mMaskPaint);
        canvas.drawRect(left + side, top, width, top + side, mMaskPaint);
        canvas.drawRect(0, top + side, width, height, mMaskPaint);
        canvas.drawRect(left, top, left + side, top + side, mFramePaint);
    }
}
