/*
 * Connects AboutActivity's views and click handling to its layout. The constructor first lets the
 * toolbar binding do its part, then looks up each view by id and stores it in the matching field
 * of the activity. It hooks taps on the upgrade text and the upgrade button to the activity's
 * onViewClicked. unbind undoes all of this in the same order and may run only once.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class AboutActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private AboutActivity target;

  /**
   * Keeps the upgrade text view so that unbind can take its click listener off again.
   */
  private View view2131689812;

  /**
   * Keeps the upgrade button so that unbind can take its click listener off again.
   */
  private View view2131689814;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // The window's decor view is the root of the search, so any id in the activity's whole layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mTvAppName = Utils.findRequiredViewAsType(source, R.id.tv_app_name, "field 'mTvAppName'", TextView.class);
    target.mTvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mTvAppVersion'", TextView.class);
    target.mRlytCheckArea = Utils.findRequiredViewAsType(source, R.id.rlyt_check_area, "field 'mRlytCheckArea'", RelativeLayout.class);
    // The text and the button both call onViewClicked, which gets the tapped view so it can tell
    // the two apart.
    view = Utils.findRequiredView(source, R.id.tv_upgrade, "field 'mTvUpgrade' and method 'onViewClicked'");
    target.mTvUpgrade = Utils.castView(view, R.id.tv_upgrade, "field 'mTvUpgrade'", TextView.class);
    view2131689812 = view;
    // DebouncingOnClickListener ignores a second tap that comes in before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvLatest = Utils.findRequiredViewAsType(source, R.id.tv_latest, "field 'mTvLatest'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_upgrade, "field 'mBtnUpgrade' and method 'onViewClicked'");
    target.mBtnUpgrade = Utils.castView(view, R.id.btn_upgrade, "field 'mBtnUpgrade'", Button.class);
    view2131689814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
    target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'mTvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws, because target is set to null on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAppName = null;
    target.mTvAppVersion = null;
    target.mRlytCheckArea = null;
    target.mTvUpgrade = null;
    target.mTvLatest = null;
    target.mBtnUpgrade = null;
    target.mTvVersion = null;
    target.mTvDescription = null;

    // The anonymous listeners hold target, so they are removed to stop the views from keeping the
    // finished activity alive.
    view2131689812.setOnClickListener(null);
    view2131689812 = null;
    view2131689814.setOnClickListener(null);
    view2131689814 = null;

    // The toolbar's bindings are cleared last, after this class's own.
    super.unbind();
  }
}
