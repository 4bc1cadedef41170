/*
 * Draws a vertical strip of index letters and turns touches on it into letter selections. The
 * shown letters start as A–Z plus "#", and screenList can narrow them. Every cell is sized as if
 * all 27 letters were shown, and the shorter column is centred vertically, so onDraw and
 * onTouchEvent must compute cell and top the same way. mChoose, the highlighted index, is shared
 * by drawing and touch handling and is reset whenever the letter list changes or the finger lifts.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvofen.ipc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index at the side of a list. Touching a letter shows it in the given TextView and
 * reports it; screenList limits the bar to the letters the list holds.
 */
public class SideBar extends View {

    private static final String ALL = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final List<String> mLetters = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < ALL.length(); i++) {
            mLetters.add(String.valueOf(ALL.charAt(i)));
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /**
     * Keeps only the letters found in the given list, in index order; others count as "#".
     */
    public void screenList(List<String> letters) {
        mLetters.clear();
        for (int i = 0; i < ALL.length(); i++) {
            String letter = String.valueOf(ALL.charAt(i));
            for (String s : letters) {
                // Any entry that is not exactly one character of the index, such as "a", "Ab" or
                // "", counts toward "#", and the break keeps each index letter at most once. For
                // example, ["C", "a", "B"] gives B, C, #.
                boolean other = ALL.indexOf(s) < 0 || s.length() != 1;
                if (letter.equals(s) || (other && "#".equals(letter))) {
                    mLetters.add(letter);
                    break;
                }
            }
        }
        // Clears the highlight, since the old index may now point at a different letter.
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float cell = (float) getHeight() / ALL.length();
        mPaint.setTextSize(Math.min(cell * 0.8f, 12 * density));
        // Centres the shown letters: height 540 gives cell 20, and 3 letters give top (540 − 60) /
        // 2 = 240.
        float top = (getHeight() - cell * mLetters.size()) / 2;
        for (int i = 0; i < mLetters.size(); i++) {
            mPaint.setColor(i == mChoose ? getResources().getColor(R.color.color_blue) : Color.GRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // This baseline centres the glyph in its cell, since ascent is negative and descent
            // positive.
            float y = top + cell * i + (cell - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(mLetters.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.isEmpty()) {
            return false;
        }
        float cell = (float) getHeight() / ALL.length();
        float top = (getHeight() - cell * mLetters.size()) / 2;
        int index = (int) Math.floor((event.getY() - top) / cell);
        // Touches above or below the letters pick the first or last one. With the numbers above, y
        // = 265 gives floor(25 / 20) = 1, the second letter.
        index = Math.max(0, Math.min(mLetters.size() - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Only a change of letter notifies the listener and updates the dialog, so
                // dragging within one cell reports that letter once.
                if (index != mChoose) {
                    mChoose = index;
                    String letter = mLetters.get(index);
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(letter);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letter);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
