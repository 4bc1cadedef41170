/*
 * A media folder in the media list (item type 10): its name, path and item count, expandable into
 * its MultimediaInfo children. The children list stays null until the first is added.
 */
package com.jalvofen.ipc.fragment.mulmedia.bean;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class MultimediaTitleInfo implements MultiItemEntity, IExpandable<MultimediaInfo> {

    private String name;
    private String path;
    private int count;
    private boolean expanded;
    private List<MultimediaInfo> subItems;

    @Override
    public int getItemType() {
        return 10;
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<MultimediaInfo> getSubItems() {
        return subItems;
    }

    /** Folders are the top level of the list. */
    public int getLevel() {
        return 0;
    }

    public void addSubItem(MultimediaInfo item) {
        if (subItems == null) subItems = new ArrayList<>();
        subItems.add(item);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
