/*
 * Lays out the step labels in equal-width columns across the padded width, each column holding a
 * centred icon with its label wrapped below it. onMeasure and onDraw both build labels through
 * labelLayout with the same column width, so the measured height fits the tallest wrapped label.
 * mCurrentStep is 1-based and decides the colour of each label and of each connecting line.
 * Setters change state and invalidate, and those that change size also request a layout.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of steps: an icon per step with its label below, icons joined by lines. Steps before
 * the current one use the text colour, the current one its own colour, later ones the
 * unreached colour. An icon not set for its step falls back to setDrawable's.
 */
public class StepView extends View {

    private final List<String> mTexts = new ArrayList<>();
    /**
     * Holds icons for the first five steps, filled by the five numbered setters. A step with no
     * entry here, including any step after the fifth, uses mDrawable.
     */
    private final Drawable[] mDrawables = new Drawable[5];
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private Drawable mDrawable;
    private int mDrawableSize;
    private int mDrawableMargin;
    private int mLineHeight;
    private int mVerticalSpace;
    private int mCurrentStep = 1;
    private int mTextColor = Color.DKGRAY;
    private int mUnreachedTextColor = Color.GRAY;
    private int mCurrentTextColor = Color.BLUE;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(14 * density);
        mDrawableSize = (int) (22 * density);
        mDrawableMargin = (int) (4 * density);
        // Keeps the connecting line at least one pixel thick on low-density screens.
        mLineHeight = Math.max(1, (int) density);
        mVerticalSpace = (int) (8 * density);
    }

    public void setStepText(List<String> texts) {
        mTexts.clear();
        mTexts.addAll(texts);
        requestLayout();
        invalidate();
    }

    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setDrawableSize(int size) {
        mDrawableSize = size;
        requestLayout();
        invalidate();
    }

    public void setDrawableMargin(int margin) {
        mDrawableMargin = margin;
        invalidate();
    }

    public void setLineHeight(int height) {
        mLineHeight = height;
        invalidate();
    }

    public void setVerticalSpace(int space) {
        mVerticalSpace = space;
        requestLayout();
        invalidate();
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
        invalidate();
    }

    /** @param step 1 for the first step */
    public void setCurrentStep(int step) {
        mCurrentStep = step;
        invalidate();
    }

    public void setFirstDrawable(Drawable drawable) {
        setStepDrawable(0, drawable);
    }

    public void setSecondDrawable(Drawable drawable) {
        setStepDrawable(1, drawable);
    }

    public void setThirdDrawable(Drawable drawable) {
        setStepDrawable(2, drawable);
    }

    public void setFourthDrawable(Drawable drawable) {
        setStepDrawable(3, drawable);
    }

    public void setFiveDrawable(Drawable drawable) {
        setStepDrawable(4, drawable);
    }

    private void setStepDrawable(int index, Drawable drawable) {
        mDrawables[index] = drawable;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setUnreachedTextColor(int color) {
        mUnreachedTextColor = color;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        mCurrentTextColor = color;
        invalidate();
    }

    private int colorOf(int step) {
        if (step < mCurrentStep) {
            return mTextColor;
        }
        // Steps before the current one get mTextColor, the current one gets mCurrentTextColor, and
        // later ones get mUnreachedTextColor. setCurrentStep(0) therefore leaves every step
        // unreached.
        return step == mCurrentStep ? mCurrentTextColor : mUnreachedTextColor;
    }

    private StaticLayout labelLayout(int index, int columnWidth) {
        // The wrap width is kept positive even when the view has no width yet.
        return new StaticLayout(mTexts.get(index), mTextPaint, Math.max(1, columnWidth),
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    private int columnWidth(int width) {
        // For example, a view 400px wide with no padding and 4 labels gives columns of 100px;
        // Math.max guards an empty label list.
        return (width - getPaddingLeft() - getPaddingRight()) / Math.max(1, mTexts.size());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width whatever the spec mode, and asks only for the height that the
        // icons, the spacing and the tallest label need.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int textHeight = 0;
        for (int i = 0; i < mTexts.size(); i++) {
            textHeight = Math.max(textHeight, labelLayout(i, columnWidth(width)).getHeight());
        }
        int height = getPaddingTop() + mDrawableSize + mVerticalSpace + textHeight + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTexts.size();
        int column = columnWidth(getWidth());
        int top = getPaddingTop();
        float lineY = top + mDrawableSize / 2f;
        for (int i = 0; i < count; i++) {
            int step = i + 1;
            // With columns of 100px, the centres fall at 50, 150, 250 and 350 plus the left
            // padding.
            int center = getPaddingLeft() + column * i + column / 2;
            if (i < count - 1) {
                mLinePaint.setColor(step < mCurrentStep ? mTextColor : mUnreachedTextColor);
                canvas.drawRect(center + mDrawableSize / 2f + mDrawableMargin, lineY - mLineHeight / 2f,
                        center + column - mDrawableSize / 2f - mDrawableMargin, lineY + mLineHeight / 2f,
                        mLinePaint);
            }
            Drawable icon = i < mDrawables.length && mDrawables[i] != null ? mDrawables[i] : mDrawable;
            if (icon != null) {
                icon.setBounds(center - mDrawableSize / 2, top, center + mDrawableSize / 2, top + mDrawableSize);
                icon.draw(canvas);
            }
            mTextPaint.setColor(colorOf(step));
            StaticLayout label = labelLayout(i, column);
            // Save and restore keep the translation to this column's left edge from shifting later
            // columns.
            canvas.save();
            canvas.translate(center - column / 2f, top + mDrawableSize + mVerticalSpace);
            label.draw(canvas);
            canvas.restore();
        }
    }
}
