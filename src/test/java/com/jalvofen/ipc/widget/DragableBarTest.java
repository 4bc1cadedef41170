package com.jalvofen.ipc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragableBarTest {

    private static void touch(DragableBar bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
    }

    @Test
    public void aDragMovesTheBlocksAndATapReportsTheBlockUnderIt() {
        DragableBar bar = new DragableBar(RuntimeEnvironment.getApplication());
        DragableBar.Point first = new DragableBar.Point(0, 0, 100, 40, 0);
        DragableBar.Point second = new DragableBar.Point(150, 0, 100, 40, 1);
        List<DragableBar.Point> clicked = new ArrayList<>();
        second.setOnClickListener((point, x) -> clicked.add(point));
        bar.addPoints(Arrays.asList(first, second));

        touch(bar, MotionEvent.ACTION_DOWN, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 70);
        touch(bar, MotionEvent.ACTION_UP, 70);
        assertEquals(50, first.getX(), 0);
        assertEquals(200, second.getX(), 0);
        assertEquals(0, clicked.size());

        touch(bar, MotionEvent.ACTION_DOWN, 210);
        touch(bar, MotionEvent.ACTION_UP, 210);
        assertEquals(1, clicked.size());
        assertSame(second, clicked.get(0));
    }
}
