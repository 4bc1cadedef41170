/*
 * Drives the signed-in main screen and the RPC session service under Robolectric. The tests set up
 * accounts and cameras through the Servers and Cameras helpers, start screens with ProgramStart,
 * and poll with ProgramStart.waitFor until the asynchronous session reaches the state being waited
 * for. RpcStates is registered on the default EventBus for the length of one test and counts
 * CONNECTED events, so a count of two shows a reconnect rather than the first session. The
 * StandIns rule wraps every test in the class.
 */
package com.jalvofen.ipc.activity;

import static com.jalvofen.ipc.rpc.RPCManagerService.MSG_RPC_STATE_CONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.event.RPCStateMessageEvent;
import com.jalvofen.ipc.rpc.RPCManagerService;
import com.jalvofen.ipc.util.SharedPreferenceUtil;
import com.mk.p2p.Cameras;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MobileMainActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The RPC states that DeviceListFragment passes on from the session service. */
    public static class RpcStates {
        /**
         * Events can arrive while the test thread iterates the list inside a waitFor condition, so
         * the list must allow concurrent adds and reads.
         */
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(RPCStateMessageEvent event) {
            seen.add(event.getRPCState());
        }

        /**
         * Counts only CONNECTED states. If CONNECTED is posted, then other states, then CONNECTED
         * again, this returns 2, which is the count the reconnect test waits for.
         */
        long connected() {
            return seen.stream().filter(s -> s == MSG_RPC_STATE_CONNECTED).count();
        }
    }

    @Test
    public void theSessionSignsInAgainWhenItsHeartbeatIsRefusedAndTriesAgainAfterARefusedSignIn() throws Exception {
        // A one-second heartbeat lets several refused heartbeats and a retried sign-in happen
        // within the short waits below.
        Servers.heartSeconds = 1;
        Servers.addAccount("13800000001", "secret123");
        RpcStates states = new RpcStates();
        // Registered before the screen starts so the first CONNECTED event is not missed; the
        // finally block unregisters it so this instance stops receiving events.
        EventBus.getDefault().register(states);
        try {
            Activity main = ProgramStart.start(ProgramStart.signIn("13800000001", "secret123"));
            ProgramStart.waitFor("the RPC session", () -> states.connected() == 1);

            // The token from the first sign-in; the service has signed in again only once the
            // stored token differs from it.
            String token = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
            // Both steps are needed: with only the tokens gone, the service's sign-in with the
            // saved password would succeed at once and the retry after a refusal would never run.
            Servers.forgetTokens("13800000001");
            Servers.addAccount("13800000001", "changed");
            // a heartbeat at the stored 1 s finds the token gone: the service's sign-in is refused
            long refused = System.nanoTime() + 3_000_000_000L;
            // Used as a timed sleep: the condition turns true only after 3 s, which leaves room
            // for about three 1 s heartbeats to fail.
            ProgramStart.waitFor("a refused sign-in", () -> System.nanoTime() > refused);
            // Restoring the first password lets the next retried sign-in succeed.
            Servers.addAccount("13800000001", "secret123");
            // the next heartbeat tries again: the service signs in, then the RPC
            ProgramStart.waitFor("a new token", () -> !token.equals(
                    SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "")));
            // A second CONNECTED event after the first one marks the reopened session.
            ProgramStart.waitFor("the RPC session again", () -> states.connected() == 2);

            main.finish();
            // Waiting for destruction lets the screen's teardown finish before the test ends.
            ProgramStart.waitFor("the main screen to close", main::isDestroyed);
        } finally {
            EventBus.getDefault().unregister(states);
        }
    }

    @Test
    public void aSessionServiceOnlyBoundNotifiesTheAlarmsOfTheSessionItOpens() throws Exception {
        Servers.addAccount("13800000001", "secret123");
        ProgramStart.signIn("13800000001", "secret123");
        Servers.bindDevice("13800000001", "CAM1", "door");
        Cameras.add("CAM1", true, false);
        // The service is only created and bound, never started, so the test covers a bound
        // instance opening the session and relaying alarms by itself.
        ServiceController<RPCManagerService> bound = Robolectric.buildService(RPCManagerService.class).create().bind();
        try {
            // The test asks the bound service to connect itself, through checkRPCStatus.
            bound.get().checkRPCStatus();
            ProgramStart.waitFor("the RPC session", () -> bound.get().getRPCState() == RPCManagerService.RPC_CONNECT_STATE.CONNECTED);
            // alarms(1) raises one alarm on CAM1 and waits for one more notification, so it passes
            // only if this session delivers the alarm.
            PushMessageActivityTest.alarms(1);
        } finally {
            // Destroying in finally unbinds the service even when a wait fails.
            bound.destroy();
        }
    }

    @Test
    public void asksForPermissionsSwitchesTabsOpensAddDeviceAndMoreAndExitsOnTheSecondBack() throws Exception {
        Activity main = ProgramStart.signedIn("13800000001");
        // Camera and fine location must both be in the last permission request; further
        // permissions in the same request are allowed.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)));
        TextView title = main.findViewById(R.id.tv_toolbar_title);

        main.findViewById(R.id.ll_media_list).performClick();
        ProgramStart.waitFor("the media tab", () -> title.getText().toString().equals(main.getString(R.string.my_media)));
        // The More menu item is hidden on the media tab and shown again once the device list is
        // back.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.app_menu_more).isVisible());
        // a volume key is left to the system; only back returns to the device list
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(main.getString(R.string.my_media), title.getText().toString());
        // Back returns true because the screen handles it by going back to the device list instead
        // of closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.device_list), title.getText().toString());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.app_menu_more).isVisible());

        // An always-true condition: waitFor serves only as a pause, so the next click is taken as
        // a new click.
        ProgramStart.waitFor("clicks on again", () -> true);
        main.findViewById(R.id.ll_add_device).performClick();
        assertEquals(AddDevicesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.app_menu_more);
        assertEquals(MoreInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // On the device list the first back only shows the exit toast and keeps the screen open;
        // the second back closes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.press_the_exit_program_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ProgramStart.waitFor("the app to close", main::isDestroyed);
    }
}
