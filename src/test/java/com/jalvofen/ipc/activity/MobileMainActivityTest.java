package com.jalvofen.ipc.activity;

import static com.jalvofen.ipc.rpc.RPCManagerService.MSG_RPC_STATE_CONNECTED;

import android.app.Activity;

import com.galvarix.galvarix_api.server.Servers;
import com.jalvofen.ipc.ProgramStart;
import com.jalvofen.ipc.StandIns;
import com.jalvofen.ipc.event.RPCStateMessageEvent;
import com.jalvofen.ipc.util.SharedPreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MobileMainActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The RPC states that DeviceListFragment passes on from the session service. */
    public static class RpcStates {
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(RPCStateMessageEvent event) {
            seen.add(event.getRPCState());
        }

        long connected() {
            return seen.stream().filter(s -> s == MSG_RPC_STATE_CONNECTED).count();
        }
    }

    @Test
    public void theSessionSignsInAgainWhenItsHeartbeatIsRefused() throws Exception {
        Servers.heartSeconds = 1;
        Servers.addAccount("13800000001", "secret123");
        RpcStates states = new RpcStates();
        EventBus.getDefault().register(states);
        try {
            Activity main = ProgramStart.start(ProgramStart.signIn("13800000001", "secret123"));
            ProgramStart.waitFor("the RPC session", () -> states.connected() == 1);

            String token = SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "");
            Servers.forgetTokens("13800000001");
            // a heartbeat at the stored 1 s finds the token gone: the service signs in again, then the RPC
            ProgramStart.waitFor("a new token", () -> !token.equals(
                    SharedPreferenceUtil.getString("USERINFO_SFDDER", "usertoken", "")));
            ProgramStart.waitFor("the RPC session again", () -> states.connected() == 2);

            main.finish();
            ProgramStart.waitFor("the main screen to close", main::isDestroyed);
        } finally {
            EventBus.getDefault().unregister(states);
        }
    }
}
