/*
 * Connects AreYouPregnantFragment to its inflated view. It fills the annotated fields and wires
 * the Yes, No and Next clicks to the fragment's handlers through debouncing listeners. Each
 * clicked view is kept so unbind can detach its listener. Construction throws if any required view
 * is missing or has the wrong type, and a second unbind throws.
 */
package io.britera.android.patient.modules.registration;

import androidx.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class AreYouPregnantFragment_ViewBinding implements Unbinder {
  private AreYouPregnantFragment target;

  private View view2131296675;

  private View view2131296497;

  private View view2131296493;

  @UiThread
  public AreYouPregnantFragment_ViewBinding(final AreYouPregnantFragment target,
      View source) {
    this.target = target;

    View view;
    // The description strings name the target field or method, and they appear in the error raised
    // when the view is absent.
    target.layout = Utils.findRequiredViewAsType(source, R.id.pregnant_info_layout, "field 'layout'", ViewGroup.class);
    target.dueDateView = Utils.findRequiredViewAsType(source, R.id.due_date, "field 'dueDateView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.yes_pregnant, "method 'onHandleYesPregnant'");
    view2131296675 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleYesPregnant();
      }
    });
    view = Utils.findRequiredView(source, R.id.no_pregnant, "method 'onHandleNoPregnant'");
    view2131296497 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleNoPregnant();
      }
    });
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'onHandleNext'");
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHandleNext();
      }
    });
    // All three views are required, so none is null and the filtered list always holds three
    // entries.
    target.dueDateRelatedViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.congratulations, "field 'dueDateRelatedViews'"), 
        Utils.findRequiredView(source, R.id.when_is_your_baby_due, "field 'dueDateRelatedViews'"), 
        Utils.findRequiredView(source, R.id.due_date_box, "field 'dueDateRelatedViews'"));
  }

  @Override
  public void unbind() {
    AreYouPregnantFragment target = this.target;
    // Clearing target first makes a repeated call fail at once instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.dueDateView = null;
    target.dueDateRelatedViews = null;

    // The listeners are removed so these views no longer reach the fragment after its view is
    // destroyed.
    view2131296675.setOnClickListener(null);
    view2131296675 = null;
    view2131296497.setOnClickListener(null);
    view2131296497 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
