/*
 * Draws a horizontal line below RecyclerView rows. getItemOffsets reserves mHeight pixels under
 * each row that should have a line, and onDraw paints that reserved gap. Both decide through
 * hasLine, so the space and the drawing always match.
 */
package com.jalvofen.ipc.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour and height under each row, inset by the left and right offsets.
 * The last row gets none unless setDrawLastItem(true).
 */
public class SpecialLineDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;
    private final int mLeftOffset;
    private final int mRightOffset;
    private boolean mDrawLastItem = false;

    public SpecialLineDivider(int color, int height, int leftOffset, int rightOffset) {
        mPaint.setColor(color);
        mHeight = height;
        mLeftOffset = leftOffset;
        mRightOffset = rightOffset;
    }

    public void setDrawLastItem(boolean drawLastItem) {
        mDrawLastItem = drawLastItem;
    }

    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Rows without an adapter position, such as ones being removed, get no line. Otherwise,
        // with 5 items, positions 0 to 3 get one, and position 4 does too when mDrawLastItem is
        // set.
        return position != RecyclerView.NO_POSITION && (mDrawLastItem || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftOffset;
        // The line spans the parent's content width minus the two insets.
        int right = parent.getWidth() - parent.getPaddingRight() - mRightOffset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adds the translation so the line follows a row while the row is animated.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
