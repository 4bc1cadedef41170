/*
 * Fills UpgradeDialog's nine annotated view fields from a source view and clears them again on
 * unbind. The target is held only between construction and unbind.
 */
package com.jalvofen.ipc.widget.upgrade;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class UpgradeDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as already cleared.
   */
  private UpgradeDialog target;

  @UiThread
  public UpgradeDialog_ViewBinding(UpgradeDialog target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from source or the
    // view is not of the requested class.
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mTvDescription'", TextView.class);
    target.mBtnSure = Utils.findRequiredViewAsType(source, R.id.btn_sure, "field 'mBtnSure'", Button.class);
    target.mRlytSureCancel = Utils.findRequiredViewAsType(source, R.id.rlyt_sure_cancel, "field 'mRlytSureCancel'", RelativeLayout.class);
    target.mIvRocket = Utils.findRequiredViewAsType(source, R.id.iv_rocket, "field 'mIvRocket'", ImageView.class);
    target.mTvDownloading = Utils.findRequiredViewAsType(source, R.id.tv_downloading, "field 'mTvDownloading'", TextView.class);
    target.mNumberProgress = Utils.findRequiredViewAsType(source, R.id.number_progress, "field 'mNumberProgress'", NumberProgressBar.class);
    target.mRlytDownload = Utils.findRequiredViewAsType(source, R.id.rlyt_download, "field 'mRlytDownload'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpgradeDialog target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields the constructor set, so the dialog no longer refers to the released
    // views.
    target.mIvClose = null;
    target.mTvTitle = null;
    target.mTvDescription = null;
    target.mBtnSure = null;
    target.mRlytSureCancel = null;
    target.mIvRocket = null;
    target.mTvDownloading = null;
    target.mNumberProgress = null;
    target.mRlytDownload = null;
  }
}
