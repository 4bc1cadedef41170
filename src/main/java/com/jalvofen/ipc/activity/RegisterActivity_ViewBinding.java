/*
 * Wires the registration screen into RegisterActivity: it fills seven view fields from the given
 * tree and attaches debounced click listeners that call sendVericode, showClause and doRegister.
 * The three clickable views are also kept in fields of this binding, so unbind can remove their
 * listeners. unbind must run once after construction: it nulls the activity's fields, detaches the
 * listeners, then calls the parent's unbind, and a second call throws.
 */
package com.jalvofen.ipc.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvofen.ipc.R;
import com.jalvofen.ipc.base.ToolbarActivity_ViewBinding;

public class RegisterActivity_ViewBinding extends ToolbarActivity_ViewBinding {
  private RegisterActivity target;

  private View sendVericodeView;

  private View clauseView;

  private View registerView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the decor view, so the activity's content must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mAccount = Utils.findRequiredViewAsType(source, R.id.register_account_edit, "field 'mAccount'", EditText.class);
    target.mVericodeEdit = Utils.findRequiredViewAsType(source, R.id.register_vercode_edit, "field 'mVericodeEdit'", EditText.class);
    target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.register_password_edit, "field 'mPasswordEdit'", EditText.class);
    target.mPwdConfirmEdit = Utils.findRequiredViewAsType(source, R.id.register_confirm_password_edit, "field 'mPwdConfirmEdit'", EditText.class);
    // One lookup serves both the field and the click handler. The descriptive string appears in
    // the error thrown if the view is missing from the layout.
    View view = Utils.findRequiredView(source, R.id.register_send_vericode, "field 'mSendVericode' and method 'sendVericode'");
    target.mSendVericode = Utils.castView(view, R.id.register_send_vericode, "field 'mSendVericode'", Button.class);
    sendVericodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendVericode();
      }
    });
    target.mNumberInputImage = Utils.findRequiredViewAsType(source, R.id.register_account_header, "field 'mNumberInputImage'", ImageView.class);
    target.serviceClause = Utils.findRequiredViewAsType(source, R.id.service_clause_checkbox, "field 'serviceClause'", CheckBox.class);
    // The clause and register views have no matching activity fields, so only their listener
    // references are kept. The local view variable is reused for each lookup.
    view = Utils.findRequiredView(source, R.id.clause, "method 'showClause'");
    clauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showClause();
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "method 'doRegister'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doRegister();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccount = null;
    target.mVericodeEdit = null;
    target.mPasswordEdit = null;
    target.mPwdConfirmEdit = null;
    target.mSendVericode = null;
    target.mNumberInputImage = null;
    target.serviceClause = null;

    sendVericodeView.setOnClickListener(null);
    sendVericodeView = null;
    clauseView.setOnClickListener(null);
    clauseView = null;
    registerView.setOnClickListener(null);
    registerView = null;

    // Parent bindings are released last, after this class's own.
    super.unbind();
  }
}
