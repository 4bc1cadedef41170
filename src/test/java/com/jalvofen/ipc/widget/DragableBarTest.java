/*
 * Exercises DragableBar with synthetic touches sent straight to dispatchTouchEvent, without a
 * window, checking drags, taps, drawing callbacks and two-finger pinches. The one-finger helper
 * sends single-pointer events; the two-finger helper builds events with two pointers. All touches
 * use y = 10, so only x positions matter. Each pinch check depends on the finger state left by the
 * step before it, so the steps must stay in this order.
 */
package com.jalvofen.ipc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragableBarTest {

    private static void touch(DragableBar bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    /** A touch of two fingers, at x0 and x1; a finger going down or up is the second. */
    private static void touch(DragableBar bar, int action, float x0, float x1) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = 10;
        }
        long t = SystemClock.uptimeMillis();
        // A pointer going down or up is marked as index 1 in the action bits, for example
        // ACTION_POINTER_DOWN (5) | 1 << 8 gives 0x105. MOVE keeps index 0.
        int pointer = action == MotionEvent.ACTION_MOVE ? 0 : 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Besides the two pointers, the event has meta and button state 0, x and y precision 1,
        // and device id, edge flags, source and flags 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action | pointer, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aDragMovesTheBlocksAndATapReportsTheBlockUnderIt() {
        DragableBar bar = new DragableBar(RuntimeEnvironment.getApplication());
        DragableBar.Point first = new DragableBar.Point(0, 0, 100, 40, 0);
        DragableBar.Point second = new DragableBar.Point(150, 0, 100, 40, 1);
        List<DragableBar.Point> clicked = new ArrayList<>();
        second.setOnClickListener((point, x) -> clicked.add(point));
        bar.addPoints(Arrays.asList(first, second));

        // A drag from x 20 to 70 moves every block by 50, so first goes from 0 to 50 and second
        // from 150 to 200. A drag does not count as a tap, so the listener is not called.
        touch(bar, MotionEvent.ACTION_DOWN, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 70);
        touch(bar, MotionEvent.ACTION_UP, 70);
        assertEquals(50, first.getX(), 0);
        assertEquals(200, second.getX(), 0);
        assertEquals(0, clicked.size());

        // After the drag, second spans x 200 to 300, so a tap at 210 lands on it and its listener
        // gets that block.
        touch(bar, MotionEvent.ACTION_DOWN, 210);
        touch(bar, MotionEvent.ACTION_UP, 210);
        assertEquals(1, clicked.size());
        assertSame(second, clicked.get(0));
    }

    @Test
    public void theBarDrawsItsBlocksWhenItsParentDraws() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        DragableBar bar = new DragableBar(RuntimeEnvironment.getApplication());
        parent.addView(bar, new FrameLayout.LayoutParams(300, 40));
        DragableBar.Point first = new DragableBar.Point(0, 0, 100, 40, 0);
        bar.addPoints(Collections.singletonList(first));
        List<DragableBar.Point> drawn = new ArrayList<>();
        bar.setOnDrawTimeInfoListener(new DragableBar.OnDrawTimeInfoListener() {
            @Override
            public void onDrawStartTimeInfo(DragableBar.Point start) {
                // Null starts are ignored, so the check counts only real blocks reported while
                // drawing.
                if (start != null) {
                    drawn.add(start);
                }
            }

            @Override
            public void onDrawEndTimeInfo(DragableBar.Point end) {
            }
        });

        // The parent is measured and laid out at 300x40 before it draws, so the bar has a size;
        // drawing the parent onto a bitmap canvas then makes the bar draw through it.
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 40);
        parent.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)));
        assertEquals(Collections.singletonList(first), drawn);
    }

    @Test
    public void eachPinchScalesFromWhereItsFingersWentDown() {
        DragableBar bar = new DragableBar(RuntimeEnvironment.getApplication());
        DragableBar.Point point = new DragableBar.Point(100, 0, 20, 40, 0);
        bar.addPoints(Collections.singletonList(point));

        // Fingers at 100 and 200 start 100 apart and spread to 200 apart, a scale of 2, so the
        // block's x goes from 100 to 200.
        touch(bar, MotionEvent.ACTION_DOWN, 100);
        touch(bar, MotionEvent.ACTION_POINTER_DOWN, 100, 200);
        touch(bar, MotionEvent.ACTION_MOVE, 50, 250);
        assertEquals(200, point.getX(), 0);
        touch(bar, MotionEvent.ACTION_POINTER_UP, 50, 250);

        // the first finger stays down at 50; the second pinch spreads the fingers from 100 to 200 apart
        touch(bar, MotionEvent.ACTION_POINTER_DOWN, 50, 150);
        touch(bar, MotionEvent.ACTION_MOVE, 50, 250);
        // The second pinch scales from its own starting distance of 100 to 200, so x doubles again
        // from 200 to 400 rather than being computed from the first pinch's start.
        assertEquals(400, point.getX(), 0);
        touch(bar, MotionEvent.ACTION_POINTER_UP, 50, 250);

        // fingers that go down side by side have no distance to scale from
        touch(bar, MotionEvent.ACTION_POINTER_DOWN, 50, 50);
        touch(bar, MotionEvent.ACTION_MOVE, 50, 150);
        // x stays at 400 and the width stays at 80, which is 20 doubled by each of the two earlier
        // pinches, so width scales along with x.
        assertEquals(400, point.getX(), 0);
        assertEquals(80, point.getWidth());
    }
}
