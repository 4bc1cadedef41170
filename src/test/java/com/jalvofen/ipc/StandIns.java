package com.jalvofen.ipc;

import com.galvarix.galvarix_api.MKApi;
import com.galvarix.galvarix_api.RetrofitManager;
import com.galvarix.galvarix_api.server.Servers;
import com.mk.p2p.Cameras;

import org.junit.rules.ExternalResource;

/**
 * The stand-ins up for one test: no cameras, the servers' stand-in running with fresh state and the app pointed
 * at it; stopped after (Robolectric loads the stand-in's classes once per sandbox, each would bind the port).
 */
public class StandIns extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        Cameras.reset();
        MKApi.BALANCE_URL = Servers.start();
        RetrofitManager.BASE_URL = MKApi.BALANCE_URL;
    }

    @Override
    protected void after() {
        Servers.stop();
    }
}
