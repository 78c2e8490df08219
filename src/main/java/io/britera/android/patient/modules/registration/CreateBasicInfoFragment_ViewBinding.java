/*
 * Connects CreateBasicInfoFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it in the fragment's matching field, and routes clicks on the next button to
 * onNextTap through a DebouncingOnClickListener. unbind reverses this by nulling those fields and
 * removing the click listener, and it may be called only once per binding.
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

public final class CreateBasicInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks this binding as already cleared.
   */
  private CreateBasicInfoFragment target;

  /**
   * The next button, kept so unbind can remove its click listener.
   */
  private View view2131296493;

  @UiThread
  public CreateBasicInfoFragment_ViewBinding(final CreateBasicInfoFragment target, View source) {
    this.target = target;

    View view;
    target.layout = Utils.findRequiredViewAsType(source, R.id.basic_info_layout, "field 'layout'", ViewGroup.class);
    target.firstNameET = Utils.findRequiredViewAsType(source, R.id.firstNameET, "field 'firstNameET'", EditText.class);
    target.lastNameET = Utils.findRequiredViewAsType(source, R.id.lastNameET, "field 'lastNameET'", EditText.class);
    target.dobET = Utils.findRequiredViewAsType(source, R.id.dobET, "field 'dobET'", EditText.class);
    target.phoneET = Utils.findRequiredViewAsType(source, R.id.phoneNumberET, "field 'phoneET'", EditText.class);
    target.stateET = Utils.findRequiredViewAsType(source, R.id.stateET, "field 'stateET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.next_btn, "method 'onNextTap'");
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextTap();
      }
    });
  }

  @Override
  public void unbind() {
    CreateBasicInfoFragment target = this.target;
    // A second call throws here instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.firstNameET = null;
    target.lastNameET = null;
    target.dobET = null;
    target.phoneET = null;
    target.stateET = null;

    view2131296493.setOnClickListener(null);
    view2131296493 = null;
  }
}
