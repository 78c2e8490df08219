/*
 * Binds PatientTutorialPageFragment's image field to the view with id tutorial_page_image inside
 * the fragment's inflated layout. unbind nulls that field, and a second unbind throws
 * IllegalStateException.
 */
package io.britera.android.patient.modules.tutorial;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class PatientTutorialPageFragment_ViewBinding implements Unbinder {
  private PatientTutorialPageFragment target;

  @UiThread
  public PatientTutorialPageFragment_ViewBinding(PatientTutorialPageFragment target, View source) {
    this.target = target;

    // Fails at once if the layout lacks the id or the view found is not an ImageView.
    target.tutorialPageImage = Utils.findRequiredViewAsType(source, R.id.tutorial_page_image, "field 'tutorialPageImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    PatientTutorialPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tutorialPageImage = null;
  }
}
