/*
 * Serializable pair of event_id and filename strings, both null until set; the accessors keep the
 * underscore, as in getEvent_id and setEvent_id.
 */
package com.galvarix.galvarix_api.bean;

import java.io.Serializable;

public class MessageDeleteBean implements Serializable {

    private String event_id;
    private String filename;

    public String getEvent_id() {
        return event_id;
    }

    public String getFilename() {
        return filename;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
