/*
 * A page of alarm events, parsed from the device-events answer once its event_resources strings
 * have been turned into arrays.
 */
package com.jalvofen.ipc.bean;

import java.util.List;

public class PushMessageResult {

    private List<PushMessages> deviceEvents;

    public List<PushMessages> getDeviceEvents() {
        return deviceEvents;
    }
}
