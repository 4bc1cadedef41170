/*
 * Looks up the reset screen's input fields, account icon and two buttons in the given root view
 * and stores them on the activity. It attaches debouncing click listeners that call sendVericode
 * and gotoSetNewPassword. unbind nulls every stored field, detaches both listeners and then calls
 * the parent's unbind.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class FindPasswordActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private FindPasswordActivity target;

  /**
   * Kept only so unbind can remove the send button's listener.
   */
  private View view2131689674;

  /**
   * Kept only so unbind can remove the reset button's listener.
   */
  private View view2131689679;

  @UiThread
  public FindPasswordActivity_ViewBinding(FindPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindPasswordActivity_ViewBinding(FindPasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mAccount = Utils.findRequiredViewAsType(source, R.id.findpwd_account_edit, "field 'mAccount'", EditText.class);
    target.mVericodeEdit = Utils.findRequiredViewAsType(source, R.id.findpwd_vercode_edit, "field 'mVericodeEdit'", EditText.class);
    // The send button is both a bound field and a click target. So it is fetched once as a plain
    // View, and the error text names both uses.
    view = Utils.findRequiredView(source, R.id.findpwd_send_vericode, "field 'mSendVericode' and method 'sendVericode'");
    // The cast throws, naming the field, if the view with this id is not a Button.
    target.mSendVericode = Utils.castView(view, R.id.findpwd_send_vericode, "field 'mSendVericode'", Button.class);
    view2131689674 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendVericode();
      }
    });
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.findpwd_password_edit, "field 'mPasswordEdit'", EditText.class);
    target.mPasswordConfirmEdit = Utils.findRequiredViewAsType(source, R.id.findpwd_confirm_password_edit, "field 'mPasswordConfirmEdit'", EditText.class);
    target.mAccountHeader = Utils.findRequiredViewAsType(source, R.id.findpwd_account_header, "field 'mAccountHeader'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.modify_password, "method 'gotoSetNewPassword'");
    view2131689679 = view;
    // The debouncing listener forwards to doClick, so any repeat taps it filters out do not reach
    // gotoSetNewPassword.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSetNewPassword();
      }
    });
  }

  @Override
  public void unbind() {
    FindPasswordActivity target = this.target;
    // A second unbind throws. The local copy keeps the activity reachable for nulling its fields
    // after this.target is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccount = null;
    target.mVericodeEdit = null;
    target.mSendVericode = null;
    target.mPasswordEdit = null;
    target.mPasswordConfirmEdit = null;
    target.mAccountHeader = null;

    // Removing both listeners stops late clicks from reaching the activity, which the anonymous
    // listeners still capture.
    view2131689674.setOnClickListener(null);
    view2131689674 = null;
    view2131689679.setOnClickListener(null);
    view2131689679 = null;

    // The parent unbind runs last, after this class's own fields and listeners are released.
    super.unbind();
  }
}
