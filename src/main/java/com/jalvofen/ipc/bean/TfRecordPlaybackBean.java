/*
 * Holds one recorded segment as two pairs of time strings, one pair for display and one for
 * playback, plus an int id. All fields can change through setters, nothing checks the format of
 * the strings, and toString prints every field.
 */
package com.jalvofen.ipc.bean;

public class TfRecordPlaybackBean {

    private int id;

    //显示的起始时间
    private String startTimeShow;
    //显示的结束时间
    private String endTimeShow;

    /**
     * The playback start and end are kept separately from the display pair, so the two pairs may
     * hold different text for the same segment.
     */
    private String startTimePlay;

    private String endTimePlay;

    /**
     * This constructor leaves id at its default of 0.
     */
    public TfRecordPlaybackBean(String startTimeShow, String endTimeShow, String startTimePlay, String endTimePlay) {
        this.startTimeShow = startTimeShow;
        this.endTimeShow = endTimeShow;
        this.startTimePlay = startTimePlay;
        this.endTimePlay = endTimePlay;
    }


    public TfRecordPlaybackBean(int id, String startTimeShow, String endTimeShow, String startTimePlay, String endTimePlay) {
        this.id = id;
        this.startTimeShow = startTimeShow;
        this.endTimeShow = endTimeShow;
        this.startTimePlay = startTimePlay;
        this.endTimePlay = endTimePlay;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartTimeShow() {
        return startTimeShow;
    }

    public void setStartTimeShow(String startTimeShow) {
        this.startTimeShow = startTimeShow;
    }

    public String getEndTimeShow() {
        return endTimeShow;
    }

    public void setEndTimeShow(String endTimeShow) {
        this.endTimeShow = endTimeShow;
    }

    public String getStartTimePlay() {
        return startTimePlay;
    }

    public void setStartTimePlay(String startTimePlay) {
        this.startTimePlay = startTimePlay;
    }

    public String getEndTimePlay() {
        return endTimePlay;
    }

    public void setEndTimePlay(String endTimePlay) {
        this.endTimePlay = endTimePlay;
    }

    @Override
    public String toString() {
        // Each string field is printed in single quotes; a null field appears as 'null'.
        return "TfRecordPlaybackBean{" +
                "id=" + id +
                ", startTimeShow='" + startTimeShow + '\'' +
                ", endTimeShow='" + endTimeShow + '\'' +
                ", startTimePlay='" + startTimePlay + '\'' +
                ", endTimePlay='" + endTimePlay + '\'' +
                '}';
    }
}
