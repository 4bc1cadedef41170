/*
 * Wires VoiceSwitchActivity's views for its language choice screen. It stores two ImageViews in
 * the activity's fields. It attaches debounced click handlers to two layouts, which call
 * setSimplified() or setEnglish() on the activity. unbind() reverses all of this and must run at
 * most once.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class VoiceSwitchActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private VoiceSwitchActivity target;

  private View view2131689765;

  private View view2131689767;

  @UiThread
  public VoiceSwitchActivity_ViewBinding(VoiceSwitchActivity target) {
    // Uses the window's decor view as the root, so lookups search the activity's whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceSwitchActivity_ViewBinding(final VoiceSwitchActivity target, View source) {
    // Lets the parent bind its toolbar views before this class binds its own.
    super(target, source);

    this.target = target;

    View view;
    // Throws if the id is absent or the view is not an ImageView, and the message names the field.
    target.mSimplified = Utils.findRequiredViewAsType(source, R.id.simplified_chinese_image, "field 'mSimplified'", ImageView.class);
    target.mEnglish = Utils.findRequiredViewAsType(source, R.id.english_image, "field 'mEnglish'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.simplified_chinese_layout, "method 'setSimplified'");
    // Keeps the view so unbind() can detach its listener later.
    view2131689765 = view;
    // Debounced, so a quick double tap calls the activity method only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSimplified();
      }
    });
    view = Utils.findRequiredView(source, R.id.english_layout, "method 'setEnglish'");
    view2131689767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setEnglish();
      }
    });
  }

  @Override
  public void unbind() {
    VoiceSwitchActivity target = this.target;
    // A second unbind() fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSimplified = null;
    target.mEnglish = null;

    // Removing the listeners drops the anonymous classes that hold the activity.
    view2131689765.setOnClickListener(null);
    view2131689765 = null;
    view2131689767.setOnClickListener(null);
    view2131689767 = null;

    // The parent clears its toolbar bindings last, after this class's own.
    super.unbind();
  }
}
