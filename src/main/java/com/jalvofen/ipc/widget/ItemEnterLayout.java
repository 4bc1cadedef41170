/*
 * Row layout with two single-line TextViews, one at the left and one aligned to the right,
 * configured from the ItemEnterStyle attributes. The constructor must run three steps in order:
 * read attributes into fields, create and add the two views, then apply the fields to them. Both
 * text views share the same padding, text size and drawable padding, and only the colors, texts
 * and drawables differ. The getters expose the views for later changes.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.util.DensityUtil;

/**
 * 左右各一个 TextView 的条目布局
 */
public class ItemEnterLayout extends RelativeLayout {
    private Context mContext;
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;
    private String mStringLeft;
    private String mStringRight;
    private int mDrawableLeftSrc;
    private int mDrawableRight;
    private int mTextLeftColor;
    private int mTextRightColor;
    private int mTextSize;
    private int mDrawablePadding;
    private TextView mTvLeft;
    private TextView mTvRight;

    /**
     * The shorter constructors delegate with null attributes and no default style, so all setup
     * lives in the three-argument one.
     */
    public ItemEnterLayout(Context context) {
        this(context, null, 0);
    }

    public ItemEnterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemEnterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttributes(context, attrs);
        initView(context);
        setViewAttributes(context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Missing dimensions default to 0, missing drawables to -1, and missing colors to opaque
        // red; the text size defaults to 16dp converted to pixels by DensityUtil.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemEnterStyle);
        mPaddingTop = ta.getDimensionPixelSize(R.styleable.ItemEnterStyle_enter_padding_top, 0);
        mPaddingBottom = ta.getDimensionPixelSize(R.styleable.ItemEnterStyle_enter_padding_bottom, 0);
        mPaddingLeft = ta.getDimensionPixelSize(R.styleable.ItemEnterStyle_enter_padding_left, 0);
        mPaddingRight = ta.getDimensionPixelSize(R.styleable.ItemEnterStyle_enter_padding_right, 0);
        mStringLeft = ta.getString(R.styleable.ItemEnterStyle_enter_text_left);
        mDrawableLeftSrc = ta.getResourceId(R.styleable.ItemEnterStyle_enter_drawable_left, -1);
        mDrawablePadding = ta.getDimensionPixelSize(R.styleable.ItemEnterStyle_enter_drawable_padding, 0);
        mStringRight = ta.getString(R.styleable.ItemEnterStyle_enter_text_right);
        mDrawableRight = ta.getResourceId(R.styleable.ItemEnterStyle_enter_drawable_right, -1);
        mTextLeftColor = ta.getColor(R.styleable.ItemEnterStyle_enter_text_left_color, 0xffff0000);
        mTextRightColor = ta.getColor(R.styleable.ItemEnterStyle_enter_text_right_color, 0xffff0000);
        mTextSize = ta.getDimensionPixelSize(R.styleable.ItemEnterStyle_enter_text_size, (int) DensityUtil.dp2Px(context, 16));
        // The TypedArray is recycled only after every value has been copied into fields.
        ta.recycle();
    }

    private void initView(Context context) {
        // Both views span the full height with Gravity.CENTER_VERTICAL, so their text sits
        // vertically centered in the row; the left view keeps RelativeLayout's default top-left
        // position.
        RelativeLayout.LayoutParams paramsLeft = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTvLeft = new TextView(context);
        mTvLeft.setGravity(Gravity.CENTER_VERTICAL);
        mTvLeft.setLines(1);
        RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        paramsRight.addRule(ALIGN_PARENT_RIGHT);
        mTvRight = new TextView(context);
        mTvRight.setGravity(Gravity.CENTER_VERTICAL);
        mTvRight.setLines(1);
        addView(mTvLeft, paramsLeft);
        addView(mTvRight, paramsRight);
    }

    private void setViewAttributes(Context context) {
        // The same four paddings go on both views, so the right view's text is inset by the same
        // amounts.
        mTvLeft.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        mTvLeft.setText(mStringLeft);
        // -1 marks "no drawable", so the call is skipped; the left drawable goes in the start slot
        // and the right one in the end slot.
        if (mDrawableLeftSrc != -1) {
            mTvLeft.setCompoundDrawablesWithIntrinsicBounds(mDrawableLeftSrc, 0, 0, 0);
        }
        mTvLeft.setCompoundDrawablePadding(mDrawablePadding);
        mTvLeft.setTextColor(mTextLeftColor);
        // mTextSize is already in pixels, so the unit is given as PX; the one-argument setTextSize
        // would read it as sp.
        mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTvRight.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        mTvRight.setText(mStringRight);
        if (mDrawableRight != -1) {
            mTvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, mDrawableRight, 0);
        }
        mTvRight.setCompoundDrawablePadding(mDrawablePadding);
        mTvRight.setTextColor(mTextRightColor);
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
    }

    public TextView getTvLeft() {
        return mTvLeft;
    }

    public TextView getTvRight() {
        return mTvRight;
    }
}
