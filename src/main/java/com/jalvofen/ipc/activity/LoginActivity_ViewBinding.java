/*
 * Connects LoginActivity's views and click handlers to its layout and later releases them. The
 * constructor finds each required view by id, stores the four field views on the activity, and
 * wires five click listeners whose doClick calls the matching activity method. Views that get a
 * listener are kept in fields so unbind can detach them. unbind may run only once; a second call
 * throws IllegalStateException.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which also marks the bindings as cleared.
   */
  private LoginActivity target;

  /**
   * Views that received click listeners, held here so unbind can remove them.
   */
  private View view2131689713;

  private View view2131689709;

  private View view2131689711;

  private View view2131689712;

  private View view2131689706;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The window's decor view is the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.login_account_edit, "field 'mUserName'", EditText.class);
    target.mPassWord = Utils.findRequiredViewAsType(source, R.id.login_password_edit, "field 'mPassWord'", EditText.class);
    // One view is both the mPwdVisible field and the target of a click listener, so it is found
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.login_password_visible, "field 'mPwdVisible' and method 'visiblePassword'");
    target.mPwdVisible = Utils.castView(view, R.id.login_password_visible, "field 'mPwdVisible'", ImageView.class);
    view2131689709 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.visiblePassword();
      }
    });
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.auto_login_checkbox, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.login_account_delete, "method 'deleteAccount'");
    view2131689706 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteAccount();
      }
    });
    view = Utils.findRequiredView(source, R.id.textview_register, "method 'register'");
    view2131689713 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_login, "method 'doLogin'");
    view2131689712 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forget_password, "method 'forgetPassword'");
    view2131689711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call fails here because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserName = null;
    target.mPassWord = null;
    target.mPwdVisible = null;
    target.mCheckBox = null;

    // Removing each listener stops the views from keeping the activity reachable.
    view2131689709.setOnClickListener(null);
    view2131689709 = null;
    view2131689706.setOnClickListener(null);
    view2131689706 = null;
    view2131689713.setOnClickListener(null);
    view2131689713 = null;
    view2131689712.setOnClickListener(null);
    view2131689712 = null;
    view2131689711.setOnClickListener(null);
    view2131689711 = null;
  }
}
