/*
 * One alarm event as the message list shows it (Gson model; field names are the JSON keys).
 */
package com.jalvofen.ipc.bean;

import java.util.List;

public class PushMessages {

    private String event_id;
    /** Epoch milliseconds. */
    private long event_time;
    private List<EventResources> event_resources;

    public String getEvent_id() {
        return event_id;
    }

    public long getEvent_time() {
        return event_time;
    }

    public List<EventResources> getEvent_resources() {
        return event_resources;
    }

    /** A file of the event: type "video" or "pic". */
    public static class EventResources {

        private String type;
        private String url;
        private String name;

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }
}
