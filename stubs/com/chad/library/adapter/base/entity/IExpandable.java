// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.entity.IExpandable).
package com.chad.library.adapter.base.entity;

import java.util.List;

/** A row whose sub items BaseQuickAdapter.expand/collapse show and hide right below it. */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    /** May be null while there are none. */
    List<T> getSubItems();
}
