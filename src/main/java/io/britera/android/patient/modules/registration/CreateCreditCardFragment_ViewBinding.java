/*
 * Connects CreateCreditCardFragment to its inflated layout. The constructor looks up each required
 * view by id, assigns it to the fragment's matching field, and forwards clicks on the complete
 * button to onCompleteButtonTap through a DebouncingOnClickListener. unbind nulls those fields and
 * detaches the listener, and only the first call succeeds.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class CreateCreditCardFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null means this binding has already been released.
   */
  private CreateCreditCardFragment target;

  /**
   * The complete button, held so unbind can detach its click listener.
   */
  private View view2131296337;

  @UiThread
  public CreateCreditCardFragment_ViewBinding(final CreateCreditCardFragment target, View source) {
    this.target = target;

    View view;
    target.layout = Utils.findRequiredViewAsType(source, R.id.credit_card_layout, "field 'layout'", LinearLayout.class);
    target.creditCardET = Utils.findRequiredViewAsType(source, R.id.cardNumberET, "field 'creditCardET'", EditText.class);
    target.creditCardExpDateET = Utils.findRequiredViewAsType(source, R.id.card_exp_date_et, "field 'creditCardExpDateET'", EditText.class);
    target.creditCardCVVET = Utils.findRequiredViewAsType(source, R.id.cvv_et, "field 'creditCardCVVET'", EditText.class);
    target.zipET = Utils.findRequiredViewAsType(source, R.id.zip_et, "field 'zipET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.complete_button, "method 'onCompleteButtonTap'");
    view2131296337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCompleteButtonTap();
      }
    });
  }

  @Override
  public void unbind() {
    CreateCreditCardFragment target = this.target;
    // Throws on a repeated unbind instead of writing to fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.creditCardET = null;
    target.creditCardExpDateET = null;
    target.creditCardCVVET = null;
    target.zipET = null;

    view2131296337.setOnClickListener(null);
    view2131296337 = null;
  }
}
