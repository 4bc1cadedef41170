/*
 * Binds MobileMainActivity's annotated view fields and click handlers to views found in a source
 * view, and undoes that binding in unbind. The constructor looks up each view by ID, casts it to
 * the type the field expects and assigns it straight into the activity's package-private fields.
 * Three clickable views get listeners that forward to goDeviceList, goMediaList and goAddDevice.
 * Those views are kept in fields so that unbind can remove their listeners later.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class MobileMainActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private MobileMainActivity target;

  private View deviceListView;
  private View mediaListView;
  private View addDeviceView;

  @UiThread
  public MobileMainActivity_ViewBinding(MobileMainActivity target) {
    // With no source view given, lookups run against the window's decor view, so every bound ID
    // must exist somewhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MobileMainActivity_ViewBinding(final MobileMainActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the ID is missing or the view has the wrong type, and the quoted name
    // identifies the field in that error.
    target.mDeviceListImage = Utils.findRequiredViewAsType(source, R.id.iv_device_list_image, "field 'mDeviceListImage'", ImageView.class);
    target.mDeviceListText = Utils.findRequiredViewAsType(source, R.id.tv_device_list_text, "field 'mDeviceListText'", TextView.class);
    target.mMediaListImage = Utils.findRequiredViewAsType(source, R.id.iv_media_list_image, "field 'mMediaListImage'", ImageView.class);
    target.mMediaListText = Utils.findRequiredViewAsType(source, R.id.tv_media_list_text, "field 'mMediaListText'", TextView.class);
    target.deviceBottom = Utils.findRequiredViewAsType(source, R.id.bottom_device, "field 'deviceBottom'", ImageView.class);
    target.multiMediaBottom = Utils.findRequiredViewAsType(source, R.id.bottom_multi_media, "field 'multiMediaBottom'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_device_list, "method 'goDeviceList'");
    deviceListView = view;
    // DebouncingOnClickListener drops clicks that follow an accepted click too closely, so
    // repeated taps don't trigger several tab switches.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goDeviceList();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_media_list, "method 'goMediaList'");
    mediaListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goMediaList();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_add_device, "method 'goAddDevice'");
    addDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goAddDevice();
      }
    });
  }

  @Override
  public void unbind() {
    MobileMainActivity target = this.target;
    // Unbinding is one-shot: target is cleared first, so a second call throws instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeviceListImage = null;
    target.mDeviceListText = null;
    target.mMediaListImage = null;
    target.mMediaListText = null;
    target.deviceBottom = null;
    target.multiMediaBottom = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // the anonymous listeners, and through them the activity.
    deviceListView.setOnClickListener(null);
    deviceListView = null;
    mediaListView.setOnClickListener(null);
    mediaListView = null;
    addDeviceView.setOnClickListener(null);
    addDeviceView = null;

    super.unbind();
  }
}
