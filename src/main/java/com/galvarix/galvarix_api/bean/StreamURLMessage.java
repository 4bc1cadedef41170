/*
 * Serializable holder for a stream's m3u8Url and rtmpUrl with an integer result; RTSPMessageBean
 * carries it as urlMessage, and result reads 0 until set.
 */
package com.galvarix.galvarix_api.bean;

import java.io.Serializable;

public class StreamURLMessage implements Serializable {

    private int result;
    private String m3u8Url;
    private String rtmpUrl;

    public int getResult() {
        return result;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public void setRtmpUrl(String rtmpUrl) {
        this.rtmpUrl = rtmpUrl;
    }
}
