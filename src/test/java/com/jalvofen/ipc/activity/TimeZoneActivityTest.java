/*
 * Tests the time-zone picker screen. It is opened for a result from a camera's settings page, and
 * the chosen zone must reach that page and the camera. With no current zone it lists every zone.
 * Chinese names are sorted by pinyin, and its side bar jumps to a letter. Screens are started
 * through ProgramStart, and results are handed back by hand.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.jalvofen.ipc.widget.SortModel;
import com.mk.p2p.Cameras;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneActivityTest {

    @After
    public void tearDown() {
        // Removes the cameras a test added, such as TZ1, so they don't carry into the next test.
        Cameras.reset();
    }

    static String row(ListView list, int position) {
        return ((SortModel) list.getAdapter().getItem(position)).getName();
    }

    @Test
    public void theChosenZoneIsSetOnTheCameraWithItsOffset() throws Exception {
        Cameras.Camera camera = Cameras.add("TZ1", true, false);
        SettingsActivity page = SettingsActivityTest.openLoaded("TZ1");

        page.findViewById(R.id.timezone).performClick();
        // The same request is later handed to receiveResult, so the page can match the answer to
        // what it asked for.
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity zones = ProgramStart.start(request);
        ListView list = (ListView) zones.findViewById(R.id.country_list);
        int kolkata = 0;
        while (!row(list, kolkata).equals("Kolkata (UTC+05:30)")) {
            kolkata++;
        }
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(kolkata, null, list), kolkata, kolkata);
        zones.findViewById(R.id.tv_toolbar_right_text).performClick();
        // Robolectric delivers no activity results itself, so the picker's result code and intent
        // are passed to the page here.
        shadowOf(page).receiveResult(request, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());

        assertTrue(zones.isFinishing());
        assertEquals("Kolkata (UTC+05:30)", SettingsActivityTest.right(page, R.id.timezone));
        // 330 is 5 h × 60 + 30 min, the UTC+05:30 offset. The camera's answer arrives off the main
        // thread, hence the wait.
        ProgramStart.waitFor("the camera's new zone", () -> camera.getZoneMinutes() == 330);
        page.finish();
        // A new settings page for TZ1 still shows Kolkata, so the zone outlived the page that
        // chose it.
        assertEquals("Kolkata (UTC+05:30)", SettingsActivityTest.right(SettingsActivityTest.openLoaded("TZ1"), R.id.timezone));
    }

    @Test
    public void withoutACurrentZoneEveryZoneIsListedAndCanBeChosen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeZoneActivity.class);
        // A null extra means there is no current zone to mark.
        intent.putExtra("timezone_addr", (String) null);
        Activity zones = ProgramStart.start(intent);
        ListView list = (ListView) zones.findViewById(R.id.country_list);

        assertEquals(34, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        zones.findViewById(R.id.tv_toolbar_right_text).performClick();
        assertEquals(row(list, 0), shadowOf(zones).getResultIntent().getStringExtra("timezone_disteict"));
    }

    @Test
    public void chineseNamesAreSortedByPinyinAndTheSideBarJumpsToALetter() throws Exception {
        SharedPreferenceUtil.putString("language", "language", "zh");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeZoneActivity.class);
        intent.putExtra("timezone_addr", "北京 (UTC+08:00)");
        Activity zones = ProgramStart.start(intent);
        ListView list = (ListView) zones.findViewById(R.id.country_list);

        // In pinyin the names read Ankeleiqi, Bali, Beijing, and Zhijiage last.
        assertEquals("安克雷奇 (UTC-09:00)", row(list, 0)); // An..., Ao..., Ba..., Bei...
        assertEquals("巴黎 (UTC+01:00)", row(list, 2));
        assertEquals("北京 (UTC+08:00)", row(list, 3));
        assertEquals("芝加哥 (UTC-06:00)", row(list, list.getCount() - 1));

        View bar = zones.findViewById(R.id.sidebar);
        TextView letter = (TextView) zones.findViewById(R.id.dialog);
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        // Slides a finger down the bar one pixel at a time, ACTION_DOWN first and then
        // ACTION_MOVE, until the letter bubble reads L or the bar ends.
        for (int y = 0; y < bar.getHeight() && !"L".contentEquals(letter.getText()); y++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // An always-true condition runs the main looper once, so the list's pending jump is
        // applied.
        ProgramStart.waitFor("the list to move", () -> true);

        // Luoshanji is the first name under L.
        assertEquals("洛杉矶 (UTC-08:00)", row(list, list.getFirstVisiblePosition()));
    }
}
