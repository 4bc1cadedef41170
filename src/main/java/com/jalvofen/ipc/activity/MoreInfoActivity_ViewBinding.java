/*
 * Binds MoreInfoActivity's views to its fields and click handlers. The constructor looks up each
 * required view in source, stores three of them on the target as SettingAndAboutItem fields, and
 * attaches debounced click listeners that call five target methods. Each clickable view is also
 * kept in a field of this class so that unbind can detach its listener later. unbind may run only
 * once after construction: it clears the target's fields and listeners, then hands over to the
 * parent binding.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;
import com.jalvofen.ipc.widget.SettingAndAboutItem;

public class MoreInfoActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private MoreInfoActivity target;

  private View view2131689735;

  private View view2131689736;

  private View view2131689733;

  private View view2131689737;

  private View view2131689734;

  @UiThread
  public MoreInfoActivity_ViewBinding(MoreInfoActivity target) {
    // The one-argument form uses the window's decor view as the source, so lookups search the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreInfoActivity_ViewBinding(final MoreInfoActivity target, View source) {
    // The parent binding runs first, so the toolbar bindings it makes are in place before this
    // class binds its own views.
    super(target, source);

    this.target = target;

    View view;
    target.mAccountEnterLayout = Utils.findRequiredViewAsType(source, R.id.account, "field 'mAccountEnterLayout'", SettingAndAboutItem.class);
    // A single lookup serves both the field cast and the click listener; the description string
    // names both uses so an error about a missing id can say what needed it.
    view = Utils.findRequiredView(source, R.id.language, "field 'mLanguageEnterLayout' and method 'selectLanguage'");
    target.mLanguageEnterLayout = Utils.castView(view, R.id.language, "field 'mLanguageEnterLayout'", SettingAndAboutItem.class);
    view2131689735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "field 'mAboutEnterLayout' and method 'gotoAbout'");
    target.mAboutEnterLayout = Utils.castView(view, R.id.about, "field 'mAboutEnterLayout'", SettingAndAboutItem.class);
    view2131689736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoAbout();
      }
    });
    // The views for qrscan, logout and message only get click listeners; no field on the target
    // receives them.
    view = Utils.findRequiredView(source, R.id.qrscan, "method 'gotoQrScan'");
    view2131689733 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoQrScan();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "method 'accountLogout'");
    view2131689737 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.message, "method 'gotoMessage'");
    view2131689734 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoMessage();
      }
    });
  }

  @Override
  public void unbind() {
    MoreInfoActivity target = this.target;
    // A second call fails here, because the first call sets target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountEnterLayout = null;
    target.mLanguageEnterLayout = null;
    target.mAboutEnterLayout = null;

    // Each stored view drops its listener, and with it the listener's reference to target, before
    // the field is cleared.
    view2131689735.setOnClickListener(null);
    view2131689735 = null;
    view2131689736.setOnClickListener(null);
    view2131689736 = null;
    view2131689733.setOnClickListener(null);
    view2131689733 = null;
    view2131689737.setOnClickListener(null);
    view2131689737 = null;
    view2131689734.setOnClickListener(null);
    view2131689734 = null;

    // The parent unbinds last, after this class has released everything it bound.
    super.unbind();
  }
}
