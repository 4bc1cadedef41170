/*
 * EditText that reports taps on its left or right compound drawable to separate listeners. On a
 * touch-down, onTouchEvent first tests the right drawable's strip, then the left one, calls the
 * matching listener and consumes the event. Every other touch goes to the normal EditText
 * handling.
 */
package com.jalvofen.ipc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 监听左右两侧 drawable 的点击事件
 */
public class DrawableListenerEditText extends EditText {

    private DrawableLeftListener mLeftListener;
    private DrawableRightListener mRightListener;

    /**
     * Indexes into getCompoundDrawables(), whose array order is left, top, right, bottom; only the
     * left and right entries are used.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    public DrawableListenerEditText(Context context) {
        super(context);
    }

    public DrawableListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableListenerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    public DrawableListenerEditText(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {

        this.mLeftListener = listener;
    }

    public void setDrawableRightListener(DrawableRightListener listener) {

        this.mRightListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is not masked, so only a first-finger ACTION_DOWN is matched here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //这里因为图片是做为文字的左右两侧出现的,故有两个点击位置和两个监听
                if (mRightListener != null) {

                    Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                    if (drawableRight != null) {

                        // The hit strip is the drawable's bounds width measured in from the view's
                        // right edge, with padding not counted; e.g. a view 300 wide with a
                        // 48-wide drawable matches x >= 252.
                        boolean match = event.getX() >= (getWidth() - drawableRight.getBounds().width());
                        if (match) {

                            mRightListener.onDrawableRightClick(this);
                            // Returning true here skips the EditText's own handling of this touch.
                            return true;
                        }
                    }
                }
                if (mLeftListener != null) {
                    Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                    if (drawableLeft != null) {
                        // Mirror of the right-side test: x within the drawable's width from the
                        // left edge; the right side is checked first.
                        boolean match = event.getX() <= drawableLeft.getBounds().width();
                        if (match) {
                            mLeftListener.onDrawableLeftClick(this);
                            return true;

                        }
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    public interface DrawableLeftListener {
        public void onDrawableLeftClick(DrawableListenerEditText v);
    }

    public interface DrawableRightListener {
        public void onDrawableRightClick(DrawableListenerEditText v);
    }
}
