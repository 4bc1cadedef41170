/*
 * Tests the alarm message list. A camera bound in @Before raises alarms through the Cameras
 * helper, and each alarm is awaited as a system notification; the message screen, opened from
 * More, loads the alarms ten to a page, and the adapter counts one extra row, so 10 messages give
 * 11. rows reads the visible rows as one comma-joined string, tap and pullDown drive the screen,
 * and alarms and notifications are static because other tests use them too.
 */
package com.jalvofen.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.mk.p2p.Cameras;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();
    private Activity main;

    @Before
    public void signIn() throws Exception {
        // Every test starts signed in, with CAM1 bound and online so that alarms can be raised on
        // it.
        main = ProgramStart.signedIn("13800000001");
        Servers.bindDevice("13800000001", "CAM1", "door");
        Cameras.add("CAM1", true, false);
    }

    @Test
    public void listsTheAlarmsTenAPageWithTimeAndPicture() throws Exception {
        Activity messages = openMessages();
        RecyclerView list = messages.findViewById(R.id.push_message_list);
        // The empty screen shows a single row carrying the no-message text.
        ProgramStart.waitFor("the empty list", () -> rows(list).equals(messages.getString(R.string.label_no_message)));

        // Rounded down to whole seconds because the shown time has none: 12:00:05.700 becomes
        // 12:00:05.000, which a message raised in that second can equal.
        long from = System.currentTimeMillis() / 1000 * 1000;
        // Twelve alarms arrive after the empty load, so the list shows them only after a pull-down
        // refresh.
        alarms(12);
        pullDown(messages.findViewById(R.id.swipeLayout));
        // 11 rows: the ten messages of the first page plus the extra row.
        ProgramStart.waitFor("the first page", () -> list.getAdapter().getItemCount() == 11);
        View first = list.getLayoutManager().findViewByPosition(0);
        String time = ((TextView) first.findViewById(R.id.push_date)).getText().toString();
        // Parsing with the shown pattern checks the format, and the bounds check that the time
        // lies between the start and now.
        long shown = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(time).getTime();
        assertTrue(time, shown >= from && shown <= System.currentTimeMillis());
        ProgramStart.waitFor("the event's picture", () -> {
            Drawable picture = ((ImageView) first.findViewById(R.id.push_image)).getDrawable();
            // The picture counts as loaded once it is a bitmap that was not made from the default
            // placeholder resource.
            return picture instanceof BitmapDrawable && shadowOf(((BitmapDrawable) picture).getBitmap())
                    .getCreatedFromResId() != R.mipmap.set_list_default_pic;
        });

        list.scrollToPosition(10);
        // Scrolling to the extra row loads the next page: the two remaining messages, the first
        // ten and the extra row make 13.
        ProgramStart.waitFor("the second page", () -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        ProgramStart.waitFor("the end", () -> rows(list).endsWith("No more data"));
    }

    @Test
    public void deletesTheChosenMessagesOrSaysItCouldNot() throws Exception {
        alarms(3);
        Activity messages = openMessages();
        RecyclerView list = messages.findViewById(R.id.push_message_list);
        TextView edit = messages.findViewById(R.id.tv_toolbar_right_text);
        // Three messages plus the extra row.
        ProgramStart.waitFor("the messages", () -> list.getAdapter().getItemCount() == 4);

        // The toolbar text toggles choosing: the first tap starts it, taps on rows choose them,
        // and the second tap deletes the chosen rows.
        tap(edit);
        tap(list.getChildAt(0));
        tap(list.getChildAt(2));
        tap(edit);
        // Deleting two of three messages leaves one message and the extra row.
        ProgramStart.waitFor("the deletion", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(messages.getString(R.string.delete_message_succ), ProgramStart.nextToast());
        SmartRefreshLayout refresh = messages.findViewById(R.id.swipeLayout);
        pullDown(refresh);
        ProgramStart.waitFor("the server's list", () -> !refresh.isRefreshing());
        // The same count after a fresh load shows the deletion was made at the server, not only on
        // screen.
        assertEquals(2, list.getAdapter().getItemCount());

        // With the tokens gone the delete is refused, so the failure toast shows and both rows
        // stay.
        Servers.forgetTokens("13800000001");
        tap(edit);
        tap(list.getChildAt(0));
        tap(edit);
        assertEquals(messages.getString(R.string.delete_message_faild), ProgramStart.nextToast());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aMessagePlaysItsClip() throws Exception {
        alarms(1);
        RecyclerView list = openMessages().findViewById(R.id.push_message_list);
        ProgramStart.waitFor("the message", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // The row's context is the messages screen, which is the one that started the player.
        Activity player = ProgramStart.start(shadowOf((Activity) list.getContext()).getNextStartedActivity());
        assertEquals(IjkPlayerActivity.class, player.getClass());
        // On failure the message is the screen's whole description; the pattern wants a clip URL
        // under the server's base URL ending in a numbered alarm file.
        assertTrue(ProgramStart.describe(player), ProgramStart.describe(player).matches(
                "(?s).*Recording.*Playing  " + Servers.url() + "aaa/file/alarm_\\d+\\.mp4.*"));
    }

    @Test
    public void anEmptyNextPageEndsTheList() throws Exception {
        // Exactly ten alarms fill the first page, so the next page comes back empty and must still
        // end the list.
        alarms(10);
        RecyclerView list = openMessages().findViewById(R.id.push_message_list);
        ProgramStart.waitFor("the first page", () -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        ProgramStart.waitFor("the end", () -> rows(list).endsWith("No more data"));
    }

    /** A tap, and a frame for the screen to follow. */
    static void tap(View view) {
        view.performClick();
        // Runs 100 ms of main-looper time so posted work and animations follow the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String rows(RecyclerView list) {
        // The same 100 ms idle before reading, so the rows reflect the latest data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Line breaks inside a row become spaces, and rows are joined by ", ", so the last
            // row's text can be matched with endsWith.
            rows.append(i > 0 ? ", " : "").append(ProgramStart.describe(list.getChildAt(i)).trim().replace('\n', ' '));
        }
        return rows.toString();
    }

    /** The camera sees motion n times; each alarm is notified. */
    static void alarms(int n) throws Exception {
        // Counting from the current size makes the wait hold for exactly n new notifications,
        // whatever was posted before.
        int before = shadowOf(notifications()).size();
        for (int i = 0; i < n; i++) {
            Cameras.get("CAM1").raiseAlarm();
        }
        ProgramStart.waitFor("the alarms", () -> shadowOf(notifications()).size() == before + n);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Activity openMessages() throws Exception {
        shadowOf(main).clickMenuItem(R.id.app_menu_more);
        Activity more = ProgramStart.start(shadowOf(main).getNextStartedActivity());
        more.findViewById(R.id.message).performClick();
        return ProgramStart.start(shadowOf(more).getNextStartedActivity());
    }

    private static void pullDown(View view) {
        // All events share down time t. Ten moves 20 ms apart drag from y=10 down 40 px each to
        // y=410, and the up comes at t+220, 20 ms after the last move.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 40 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 410, 0));
    }
}
