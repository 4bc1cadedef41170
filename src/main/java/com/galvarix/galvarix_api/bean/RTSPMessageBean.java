/*
 * Wraps a StreamURLMessage as the nested urlMessage of a response, alongside a description and an
 * integer result.
 */
package com.galvarix.galvarix_api.bean;

public class RTSPMessageBean {
    private String description;
    private int result;
    private StreamURLMessage urlMessage;

    public StreamURLMessage getUrlMessage() {
        return urlMessage;
    }

    public void setUrlMessage(StreamURLMessage urlMessage) {
        this.urlMessage = urlMessage;
    }

}
