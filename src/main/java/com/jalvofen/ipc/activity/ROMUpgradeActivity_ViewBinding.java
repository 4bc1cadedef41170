/*
 * Binds the ROM upgrade screen's three text views and upgrade button from a view tree into the
 * activity's fields, and sends debounced button clicks to onUpgradeClicked. The constructor runs
 * after the parent binding, and unbind reverses it: it clears the fields, detaches the click
 * listener, then calls the parent's unbind.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class ROMUpgradeActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private ROMUpgradeActivity target;

  /**
   * Kept so unbind can detach the click listener after the activity's own button field has been
   * nulled.
   */
  private View btnUpgradeView;

  @UiThread
  public ROMUpgradeActivity_ViewBinding(ROMUpgradeActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ROMUpgradeActivity_ViewBinding(final ROMUpgradeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mTvCurrentVer = Utils.findRequiredViewAsType(source, R.id.tv_current_ver, "field 'mTvCurrentVer'", TextView.class);
    target.mTvLatestVer = Utils.findRequiredViewAsType(source, R.id.tv_latest_ver, "field 'mTvLatestVer'", TextView.class);
    target.mTvUpdateLog = Utils.findRequiredViewAsType(source, R.id.tv_update_log, "field 'mTvUpdateLog'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btn_upgrade, "field 'mBtnUpgrade' and method 'onUpgradeClicked'");
    target.mBtnUpgrade = Utils.castView(view, R.id.btn_upgrade, "field 'mBtnUpgrade'", Button.class);
    btnUpgradeView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not start two
    // upgrades.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgradeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ROMUpgradeActivity target = this.target;
    // A null target marks a cleared binding, so a second unbind fails here instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCurrentVer = null;
    target.mTvLatestVer = null;
    target.mTvUpdateLog = null;
    target.mBtnUpgrade = null;

    btnUpgradeView.setOnClickListener(null);
    btnUpgradeView = null;

    super.unbind();
  }
}
