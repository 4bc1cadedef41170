/*
 * One photo or recording in the media list (item type 11), child of a MultimediaTitleInfo.
 */
package com.jalvofen.ipc.fragment.mulmedia.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultimediaInfo implements MultiItemEntity {

    private String name;
    private String path;
    private String date;
    /** 0 image, 1 video. */
    private int mediaType;
    /** Index of the image folder it was found in. */
    private int group;

    @Override
    public int getItemType() {
        return 11;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
