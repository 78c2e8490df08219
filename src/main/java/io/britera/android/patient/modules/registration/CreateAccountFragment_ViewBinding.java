/*
 * Binds CreateAccountFragment's five view fields from the inflated layout. It wires the
 * already-have-account link and the Next button to their fragment handlers through debouncing
 * listeners. Each required view must exist with the right type or construction throws. The two
 * clicked views are kept so unbind can detach their listeners, and unbind clears the fragment's
 * fields and can run only once.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class CreateAccountFragment_ViewBinding implements Unbinder {
  private CreateAccountFragment target;

  private View view2131296292;

  private View view2131296493;

  @UiThread
  public CreateAccountFragment_ViewBinding(final CreateAccountFragment target,
      View source) {
    this.target = target;

    View view;
    target.layout = Utils.findRequiredViewAsType(source, R.id.create_account_layout, "field 'layout'", LinearLayout.class);
    target.tosCheckbox = Utils.findRequiredViewAsType(source, R.id.tos_checkbox, "field 'tosCheckbox'", CheckBox.class);
    target.tosCheckboxTV = Utils.findRequiredViewAsType(source, R.id.tos_checkbox_tv, "field 'tosCheckboxTV'", TextView.class);
    target.emailET = Utils.findRequiredViewAsType(source, R.id.emailET, "field 'emailET'", EditText.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.passwordET, "field 'passwordET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.already_have_account_tv, "method 'onAlreadyHaveAccountTap'");
    view2131296292 = view;
    // The debouncing listener ignores repeat taps that come in quick succession, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlreadyHaveAccountTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'onCreateAccountButtonTap'");
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccountButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    CreateAccountFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.tosCheckbox = null;
    target.tosCheckboxTV = null;
    target.emailET = null;
    target.passwordET = null;

    view2131296292.setOnClickListener(null);
    view2131296292 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
