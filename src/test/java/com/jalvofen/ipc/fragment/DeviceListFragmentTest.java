/*
 * Drives the signed-in main screen's device list under Robolectric. Tests bind devices to one
 * account through Servers and set camera state through Cameras. showList then signs in and waits
 * until the adapter reports an item, and the helpers read names, badges and grid span sizes from
 * the view holders on screen. pullDown fakes a finger drag on the refresh layout and returns once
 * the refetch ends. The offline test registers the instance on EventBus so that onDeviceState
 * gathers offline serial numbers in the shared offline list.
 */
package com.jalvofen.ipc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.R;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.event.DeviceStateMessageEvent;
import com.mk.p2p.Cameras;
import com.mk.p2p.P2pApi;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * The tall height qualifier gives the list room to lay out every card, because name, badge and
 * unbind only work on positions that have a view holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DeviceListFragmentTest {

    /**
     * The account every test signs in with and binds its devices to.
     */
    private static final String ACCOUNT = "13800000001";

    @Rule
    public final StandIns standIns = new StandIns();

    /**
     * Serial numbers from offline events, in arrival order; it fills only while this instance is
     * registered on EventBus.
     */
    private final List<String> offline = new ArrayList<>();
    private Activity main;
    private RecyclerView list;

    @Subscribe
    public void onDeviceState(DeviceStateMessageEvent event) {
        // Other event types are ignored, so only offline reports are counted.
        if (event.getEventType() == DeviceStateMessageEvent.EVENT_TYPE.DEVICE_OFFLINE_ACTION) {
            offline.add(event.getSn());
        }
    }

    @Test
    public void showsTheDevicesWithNameAndBadgeAndPullingDownFetchesThemAgain() throws Exception {
        Servers.bindDevice(ACCOUNT, "SN01", "Door");
        // SN01 is added as an online camera, while SN02 gets no Cameras entry; the assertions
        // below expect the online and offline badges for them.
        Cameras.add("SN01", true, false);
        Servers.bindDevice(ACCOUNT, "SN02", "Garage");
        showList();

        assertEquals("Door", name(0));
        assertEquals("Garage", name(1));
        assertEquals(R.mipmap.mainmenu_online_en, badge(0));
        assertEquals(R.mipmap.mainmenu_offline_en, badge(1));
        // A span size of 2 is asserted with two devices and 1 with three, matching the one-column
        // and two-column messages.
        assertEquals("fewer than three devices: one column", 2, span(0));

        Servers.bindDevice(ACCOUNT, "SN03", "Hall");
        // Hall is only bound on the server side, so it shows up only after the pull-down refetch,
        // as the third card.
        pullDown(main);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Hall", name(2));
        assertEquals("three devices: two columns", 1, span(0));
    }

    @Test
    public void anAccountWithNoDeviceShowsTheEmptyView() throws Exception {
        showList();

        assertTrue(ProgramStart.describe(main).contains(main.getString(R.string.label_no_device)));
    }

    @Test
    public void theFetchedDevicesGetTheirMediaConnectionOpenedWhenOnline() throws Exception {
        Servers.bindDevice(ACCOUNT, "SN02", "Garage");
        Cameras.add("SN02", false, false);
        Servers.bindDevice(ACCOUNT, "SN01", "Door");
        Cameras.add("SN01", true, false);
        showList();

        // The online SN01 is expected to reach connection state 0, while the offline SN02 keeps
        // -1.
        ProgramStart.waitFor("the media connection", () -> P2pApi.getMediaConnStat("SN01") == 0);
        assertEquals("offline: left alone", -1, P2pApi.getMediaConnStat("SN02"));
    }

    @Test
    public void theRegularFetchReportsACameraOfflineAtItsThirdOfflineReading() throws Exception {
        Servers.bindDevice(ACCOUNT, "SN01", "Door");
        Cameras.Camera camera = Cameras.add("SN01", true, false);
        showList();
        // Registering after showList keeps events from the first fetch out of the offline list.
        EventBus.getDefault().register(this);
        camera.setOnline(false);
        pullDown(main);
        // The refetch already switches the badge to offline, but no offline event is expected yet.
        ProgramStart.waitFor("the offline badge", () -> badge(0) == R.mipmap.mainmenu_offline_en);

        Object fragment = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.fl_main_drawer_content);
        // Before each of the three timer runs the list must still be empty, so the report may only
        // come after the third reading.
        for (int reading = 1; reading <= 3; reading++) {
            assertEquals(0, offline.size());
            // The task field is read again on every pass and waited for until it is non-null,
            // rather than being kept from the first read.
            ProgramStart.waitFor("the fetch timer", () -> ReflectionHelpers.getField(fragment, "mCheckOnlineTimerTask") != null);
            ((TimerTask) ReflectionHelpers.getField(fragment, "mCheckOnlineTimerTask")).run();
        }
        ProgramStart.waitFor("the offline report", () -> offline.size() == 1);
        assertEquals("SN01", offline.get(0));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void unbindingDropsTheCardAndAFailedUnbindKeepsItWithTheErrorToast() throws Exception {
        Servers.bindDevice(ACCOUNT, "SN01", "Door");
        Servers.bindDevice(ACCOUNT, "SN02", "Garage");
        showList();

        unbind(0);
        ProgramStart.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.unbind_device_success), ShadowToast.getTextOfLatestToast());
        // The removed card disappears from the adapter at once, and the pull-down that follows
        // checks that the server no longer returns it.
        assertEquals(1, list.getAdapter().getItemCount());
        pullDown(main);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Garage", name(0));

        ShadowToast.reset();
        // Once the account's tokens are forgotten, the next unbind is expected to fail, show the
        // error toast and keep the Garage card.
        Servers.forgetTokens(ACCOUNT);
        unbind(0);
        ProgramStart.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.unbind_device_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Garage", name(0));
    }

    private void showList() throws Exception {
        main = ProgramStart.signedIn(ACCOUNT);
        list = main.findViewById(R.id.devices_recyview);
        // Waits until the first fetch has filled the adapter, so callers can read cards right
        // away.
        ProgramStart.waitFor("the list", () -> list.getAdapter().getItemCount() > 0);
    }

    /** A finger pulls the list down and lets go; returns when the list has been fetched again. */
    public static void pullDown(Activity main) throws Exception {
        SmartRefreshLayout layout = main.findViewById(R.id.refresh_layout);
        // All three events share one timestamp as both down time and event time.
        long t = SystemClock.uptimeMillis();
        // Pairs of action and y: touching at y 10, then moving to and releasing at y 400 (x stays
        // 100) drags the layout down by 390 pixels.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        // The drag must start a refresh; otherwise the wait below would return at once without any
        // refetch.
        assertTrue(layout.isRefreshing());
        ProgramStart.waitFor("the list fetched again", () -> !layout.isRefreshing());
    }

    private void unbind(int card) {
        // Taps the card's delete icon, then the sure button of the confirmation dialog that the
        // tap opens.
        list.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.iv_delete_ipc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    private String name(int card) {
        View item = list.findViewHolderForAdapterPosition(card).itemView;
        return ((TextView) item.findViewById(R.id.tv_device_list_item_device_name_recycler)).getText().toString();
    }

    /**
     * Asks the grid's span lookup for the span size of one adapter position.
     */
    private int span(int card) {
        return ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(card);
    }

    private int badge(int card) {
        ImageView badge = list.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.iv_online_state);
        for (int id : new int[]{R.mipmap.mainmenu_online_en, R.mipmap.mainmenu_offline_en}) {
            // Matches by drawable constant state, so a badge counts only when it was loaded from
            // that same mipmap resource.
            if (badge.getDrawable().getConstantState() == main.getDrawable(id).getConstantState()) {
                return id;
            }
        }
        // Neither badge matched.
        return 0;
    }
}
