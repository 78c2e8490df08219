/*
 * Connects CreatePaymentPlanFragment to its inflated layout. The constructor assigns the three
 * price TextViews and attaches a DebouncingOnClickListener to each of the three plan layouts,
 * forwarding taps to the fragment's matching click method. unbind nulls the TextView fields,
 * detaches all three listeners and drops the held views. Calling unbind a second time throws
 * IllegalStateException.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class CreatePaymentPlanFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as released.
   */
  private CreatePaymentPlanFragment target;

  /**
   * Month-to-month layout, held so unbind can detach its listener.
   */
  private View view2131296485;

  /**
   * Six-month layout, held for the same reason.
   */
  private View view2131296583;

  /**
   * Year layout, held for the same reason.
   */
  private View view2131296672;

  @UiThread
  public CreatePaymentPlanFragment_ViewBinding(final CreatePaymentPlanFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable layout in turn; the matching field keeps each one once the
    // variable moves on.
    View view;
    target.oneMonthCostTV = Utils.findRequiredViewAsType(source, R.id.one_month_cost_tv, "field 'oneMonthCostTV'", TextView.class);
    target.sixMonthsCostTV = Utils.findRequiredViewAsType(source, R.id.six_months_cost_tv, "field 'sixMonthsCostTV'", TextView.class);
    target.oneYearCostTV = Utils.findRequiredViewAsType(source, R.id.one_year_cost_tv, "field 'oneYearCostTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.month_to_month_layout, "method 'onMonthToMonthPaymentClick'");
    view2131296485 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthToMonthPaymentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.six_month_layout, "method 'onSixMonthPaymentClick'");
    view2131296583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSixMonthPaymentClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.year_layout, "method 'onYearPaymentClick'");
    view2131296672 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearPaymentClick();
      }
    });
  }

  @Override
  public void unbind() {
    CreatePaymentPlanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the other fields means any later unbind call fails the check above.
    this.target = null;

    target.oneMonthCostTV = null;
    target.sixMonthsCostTV = null;
    target.oneYearCostTV = null;

    view2131296485.setOnClickListener(null);
    view2131296485 = null;
    view2131296583.setOnClickListener(null);
    view2131296583 = null;
    view2131296672.setOnClickListener(null);
    view2131296672 = null;
  }
}
