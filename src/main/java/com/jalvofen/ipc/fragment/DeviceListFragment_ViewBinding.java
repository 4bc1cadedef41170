/*
 * Fills a DeviceListFragment's list and refresh-layout fields from the inflated fragment view and
 * nulls them on unbind. Only the root-view constructor exists, so the caller must pass the
 * fragment's own view; unbind may run once, as it clears target and throws on a second call.
 */
package com.jalvofen.ipc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.jalvofen.ipc.R;

public class DeviceListFragment_ViewBinding implements Unbinder {
  private DeviceListFragment target;

  @UiThread
  public DeviceListFragment_ViewBinding(DeviceListFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type throws here, before the fragment can use either
    // field.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.devices_recyview, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
  }
}
