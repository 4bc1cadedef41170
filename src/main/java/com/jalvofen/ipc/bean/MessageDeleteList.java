/*
 * Collects beans picked for deletion, keyed by their list position; adding at a position that is
 * already taken replaces the earlier bean. getDeleteData copies the values into a new list whose
 * order follows HashMap iteration, not position order.
 */
package com.jalvofen.ipc.bean;

import com.galvarix.galvarix_api.bean.MessageDeleteBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDeleteList {

    /**
     * getDeleteList returns this map itself, so changes made by callers change the selection.
     */
    private Map<Integer, MessageDeleteBean> mDeleteList = new HashMap<>();

    public Map<Integer, MessageDeleteBean> getDeleteList() {
        return mDeleteList;
    }

    public void addItem(int position, MessageDeleteBean bean) {
        mDeleteList.put(position, bean);
    }

    public void removeItem(int position) {
        mDeleteList.remove(position);
    }

    public void clear() {
        mDeleteList.clear();
    }

    public List<MessageDeleteBean> getDeleteData() {
        List<MessageDeleteBean> deleteBeanList = new ArrayList<>();

        for (Map.Entry<Integer, MessageDeleteBean> entry : mDeleteList.entrySet()) {
            deleteBeanList.add(entry.getValue());
        }

        return deleteBeanList;
    }
}
