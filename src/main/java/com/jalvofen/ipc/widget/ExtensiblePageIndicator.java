/*
 * Draws one rounded dot per adapter page, sized from the view's height, and follows a ViewPager
 * through its page-change callbacks. Nothing is drawn until initViewPager has been called with a
 * pager that has an adapter. onPageScrolled and onPageSelected store the page position and scroll
 * fraction. onDraw reads them to split two extra dot widths between the current dot and the next
 * one.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalvofen.ipc.R;

/**
 * Page dots for a ViewPager; the current page's dot is stretched into a bar, and the stretch
 * moves over to the next dot as the pages scroll.
 */
public class ExtensiblePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ViewPager mViewPager;
    private int mPosition = 0;
    private float mOffset = 0;

    public ExtensiblePageIndicator(Context context) {
        this(context, null);
    }

    public ExtensiblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unregisters from the previous pager, so after a switch only the new pager moves the dots.
     */
    public void initViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mPosition = viewPager.getCurrentItem();
        mOffset = 0;
        invalidate();
    }

    private int pageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count <= 0) {
            return;
        }
        // The dot diameter is the padded content height, and the gap between dots is one diameter
        // too.
        float dot = getHeight() - getPaddingTop() - getPaddingBottom();
        float gap = dot;
        // each dot is one unit wide, the selected one three; the extra two move with the offset
        float total = count * dot + (count - 1) * gap + 2 * dot;
        // Centres the row. For example, with 3 pages, dot 10 and 170 px of content width, total =
        // 30 + 20 + 20 = 70, so the first dot starts 50 px in.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            float extra = 0;
            if (i == mPosition) {
                // The two extras always sum to 2 * dot, so the row's width stays constant
                // mid-scroll. At offset 0.25 with dot 10, the current dot gets 15 extra and the
                // next gets 5, and both draw blue because each extra is above zero.
                extra = 2 * dot * (1 - mOffset);
            } else if (i == mPosition + 1) {
                extra = 2 * dot * mOffset;
            }
            mRect.set(x, top, x + dot + extra, top + dot);
            mPaint.setColor(extra > 0 ? getResources().getColor(R.color.color_blue) : Color.LTGRAY);
            canvas.drawRoundRect(mRect, dot / 2, dot / 2, mPaint);
            x += dot + extra + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        mOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
