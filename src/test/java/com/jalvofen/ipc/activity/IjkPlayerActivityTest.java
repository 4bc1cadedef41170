/*
 * An alarm notification opens IjkPlayerActivity on the alarm's clip, and signing out removes every
 * notification. The test binds CAM1 to a signed-in account, raises one alarm with
 * PushMessageActivityTest's helper and opens the notification's content intent directly.
 */
package com.jalvofen.ipc.activity;

import static com.jalvofen.ipc.activity.PushMessageActivityTest.alarms;
import static com.jalvofen.ipc.activity.PushMessageActivityTest.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.mk.p2p.Cameras;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IjkPlayerActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void anAlarmsNotificationPlaysItsClipAndSigningOutClearsThem() throws Exception {
        Activity main = ProgramStart.signedIn("13800000001");
        Servers.bindDevice("13800000001", "CAM1", "door");
        Cameras.add("CAM1", true, false);
        alarms(1);

        // The shadow of the notification's PendingIntent gives back the Intent it wraps, so the
        // test can start the player without tapping the notification.
        Intent open = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity player = ProgramStart.start(open);
        assertEquals(IjkPlayerActivity.class, player.getClass());
        // The screen description is also the failure message. (?s) lets .* cross line breaks, and
        // the clip must be an mp4 under the fake server's aaa/file path.
        assertTrue(ProgramStart.describe(player), ProgramStart.describe(player).matches(
                "(?s).*Playing  " + Servers.url() + "aaa/file/alarm_\\d+\\.mp4.*"));

        // Sign-out is reached through the More menu item and the screen it opens.
        shadowOf(main).clickMenuItem(R.id.app_menu_more);
        Activity more = ProgramStart.start(shadowOf(main).getNextStartedActivity());
        more.findViewById(R.id.logout).performClick();
        assertEquals(0, shadowOf(notifications()).size());
    }
}
