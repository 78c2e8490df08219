/*
 * Connects PatientPicturesTutorialActivity to its layout. The constructor looks up the got-it
 * button, pager and dots container by id, stores them in the activity's fields and routes button
 * clicks to onGotItButtonTapped. unbind undoes this once, clearing those fields and the click
 * listener.
 */
package io.britera.android.patient.modules.tutorial;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public class PatientPicturesTutorialActivity_ViewBinding implements Unbinder {
  private PatientPicturesTutorialActivity target;

  /**
   * Keeps the button itself, so unbind can remove its listener after the target's fields are
   * cleared.
   */
  private View view2131296431;

  @UiThread
  public PatientPicturesTutorialActivity_ViewBinding(PatientPicturesTutorialActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientPicturesTutorialActivity_ViewBinding(final PatientPicturesTutorialActivity target,
      View source) {
    this.target = target;

    View view;
    // A required lookup: a missing id fails here, with the quoted field and method names in the
    // message.
    view = Utils.findRequiredView(source, R.id.got_it_button, "field 'gotItButton' and method 'onGotItButtonTapped'");
    target.gotItButton = Utils.castView(view, R.id.got_it_button, "field 'gotItButton'", Button.class);
    view2131296431 = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls onGotItButtonTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotItButtonTapped();
      }
    });
    target.pagerView = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pagerView'", ViewPager.class);
    target.dotsContainerView = Utils.findRequiredViewAsType(source, R.id.tutorial_progress_dots_container, "field 'dotsContainerView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientPicturesTutorialActivity target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gotItButton = null;
    target.pagerView = null;
    target.dotsContainerView = null;

    view2131296431.setOnClickListener(null);
    view2131296431 = null;
  }
}
