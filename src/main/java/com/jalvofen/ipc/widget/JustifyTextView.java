/*
 * Draws the text itself, line by line, from the Layout that TextView built. Lines that end a
 * paragraph are drawn as they are. Every other line is drawn one code point at a time, with the
 * spare width spread evenly between the characters. Until a layout exists, TextView's own drawing
 * is used.
 */
package com.jalvofen.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that stretches every full line to both edges; the last line of a paragraph stays
 * left-aligned.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        this(context, null);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(String text) {
        setText(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = layout.getText();
        float left = getCompoundPaddingLeft();
        float width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int count = layout.getLineCount();
        for (int i = 0; i < count; i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            // Decided before the newline is stripped, because the stripped line no longer shows
            // that it ended a paragraph.
            boolean paragraphEnd = i == count - 1 || line.endsWith("\n");
            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
            float y = getExtendedPaddingTop() + layout.getLineBaseline(i);
            // Counts code points, so a surrogate pair is spaced as one character.
            int chars = line.codePointCount(0, line.length());
            // A line of zero or one character has nothing to spread, and chars - 1 would be zero
            // in the gap division below.
            if (paragraphEnd || chars < 2) {
                canvas.drawText(line, left, y, paint);
                continue;
            }
            // For example, width 300 and a 4-character line measuring 270 gives a 10 px gap after
            // each of the first three characters, so the last one ends at the right edge.
            float gap = (width - paint.measureText(line)) / (chars - 1);
            float x = left;
            for (int j = 0; j < line.length(); ) {
                int next = j + Character.charCount(line.codePointAt(j));
                String c = line.substring(j, next);
                canvas.drawText(c, x, y, paint);
                x += paint.measureText(c) + gap;
                j = next;
            }
        }
    }
}
