/*
 * One entry of PushMessageBean.deviceEvents as the event server sends it. event_resources is a
 * string that holds a JSON array of {"type":"video"|"pic","url","name"}; the message screen turns
 * the bean back into JSON and parses it as com.jalvofen.ipc.bean.PushMessageResult. Gson reads and
 * writes the fields directly.
 */
package com.galvarix.galvarix_api.bean;

public class PushMessageEvents {

    private String event_id;

    /** Epoch milliseconds. */
    private long event_time;

    private String event_resources;
}
