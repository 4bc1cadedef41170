/*
 * Binds SelectLanguageActivity's two check images and two clickable language rows to its fields,
 * after the parent binding has handled the toolbar views. A tap on a row calls setSimplified or
 * setEnglish. unbind must run exactly once to clear the fields and detach both listeners.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class SelectLanguageActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private SelectLanguageActivity target;

  private View view2131689765;

  private View view2131689767;

  @UiThread
  public SelectLanguageActivity_ViewBinding(SelectLanguageActivity target) {
    // Uses the window's decor view as the lookup root, so ids anywhere in the activity's layout
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectLanguageActivity_ViewBinding(final SelectLanguageActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mSimplified = Utils.findRequiredViewAsType(source, R.id.simplified_chinese_image, "field 'mSimplified'", ImageView.class);
    target.mEnglish = Utils.findRequiredViewAsType(source, R.id.english_image, "field 'mEnglish'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.simplified_chinese_layout, "method 'setSimplified'");
    view2131689765 = view;
    // ButterKnife's debouncing listener drops a second tap that arrives before the first has been
    // handled, so a quick double tap calls setSimplified once.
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
    SelectLanguageActivity target = this.target;
    // A second call throws here instead of reaching the view fields, which the first call already
    // set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSimplified = null;
    target.mEnglish = null;

    view2131689765.setOnClickListener(null);
    view2131689765 = null;
    view2131689767.setOnClickListener(null);
    view2131689767 = null;

    super.unbind();
  }
}
