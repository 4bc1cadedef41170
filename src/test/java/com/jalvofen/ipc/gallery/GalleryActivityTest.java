/*
 * Opens the full-screen photo viewer from the Multimedia list, using helpers from
 * MultiMediaFragmentTest to put three photo files in place and open the tab. The viewer is started
 * from the intent that the list click started. The test checks that the pager and the thumbnail
 * strip agree on the current photo, that sharing passes a content URI, and that deleting removes
 * the shown file. Both private helpers idle the main looper before the caller reads the state, so
 * that scrolling and posted updates have finished.
 */
package com.jalvofen.ipc.gallery;

import static com.jalvofen.ipc.fragment.MultiMediaFragmentTest.confirm;
import static com.jalvofen.ipc.fragment.MultiMediaFragmentTest.list;
import static com.jalvofen.ipc.fragment.MultiMediaFragmentTest.openMediaTab;
import static com.jalvofen.ipc.fragment.MultiMediaFragmentTest.put;
import static com.jalvofen.ipc.fragment.MultiMediaFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void showsAPhotoFullScreenSwipesSharesAndDeletes() throws Exception {
        Activity main = ProgramStart.signedIn("13800000001");
        put("2024-01-10_08_00_00.jpg");
        put("2024-01-10_08_01_00.jpg");
        put("2024-01-10_08_02_00.jpg");
        openMediaTab(main);
        list(main, "image").getChildAt(2).performClick();
        Activity gallery = ProgramStart.start(shadowOf(main).getNextStartedActivity());
        @SuppressWarnings("unchecked")
        List<File> photos = (List<File>) gallery.getIntent().getSerializableExtra("KEY_IMAGES");
        ViewPager pager = gallery.findViewById(R.id.gallery_content);
        RecyclerView strip = gallery.findViewById(R.id.gallery_horizontal_list);
        // Clicking the list child at index 2 opens the pager at item 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, marked(strip));

        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, marked(strip));
        // Clicking a strip thumbnail moves the pager, so the link between pager and strip works
        // both ways.
        strip.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        gallery.findViewById(R.id.gallery_share_btn).performClick();
        // The share intent is nested in EXTRA_INTENT of the started activity's intent, which is
        // how chooser intents carry it.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // The pager is at item 0 here, so this is the shown photo only if pager pages follow the
        // order of the KEY_IMAGES list.
        File shown = photos.get(0);
        shadowOf(Looper.getMainLooper()).idle(); // a button takes one click per frame
        gallery.findViewById(R.id.gallery_delete_btn).performClick();
        confirm();
        assertFalse(shown.exists());
        // The pager loses a page at once, but the media list rescans on its own, so it is polled
        // until its rows end with two photos.
        assertEquals(2, pager.getAdapter().getCount());
        ProgramStart.waitFor("the Multimedia list to rescan", () -> rows(list(main, "image")).endsWith(" 2, photo, photo"));
    }

    private static int marked(RecyclerView strip) {
        // Idling 500 ms lets the strip apply the selection change before the marks are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < strip.getChildCount(); i++) {
            View mark = strip.getChildAt(i).findViewById(R.id.item_gallery_recycle_view_select_mark);
            if (mark.getVisibility() == View.VISIBLE) {
                // The adapter position is returned, not the child index, because a scrolled
                // strip's first child need not be position 0.
                return strip.getChildAdapterPosition(strip.getChildAt(i));
            }
        }
        // A return of -1 means no visible child shows its mark.
        return -1;
    }

    private static void swipeLeft(View view) {
        // One gesture moves leftward by 60% of the width. For a width of 1000, DOWN is at 800, the
        // five MOVEs are at 680, 560, 440, 320 and 200, 20 ms apart, and UP is at 200 at 120 ms.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            float x = from - i * view.getWidth() * 0.12f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        float to = from - view.getWidth() * 0.6f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
        // Idling one second lets the pager settle on its new page before the caller reads
        // getCurrentItem.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
