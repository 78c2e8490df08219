/*
 * Connects PatientVideoTutorialActivity to its layout. The constructor finds the buttons
 * container, video view and four buttons by id and stores them in the activity's fields. It also
 * routes clicks on the buttons to the got-it, sign-in, create-account and repeat handlers. Each
 * clickable view is kept in its own field so that unbind, which may run only once, can clear the
 * activity's fields and detach every click listener.
 */
package io.britera.android.patient.modules.tutorial;

import androidx.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class PatientVideoTutorialActivity_ViewBinding implements Unbinder {
  private PatientVideoTutorialActivity target;

  /**
   * Kept so unbind can remove the got-it listener; the three fields below do the same for the
   * login, create-account and repeat views.
   */
  private View view2131296431;

  private View view2131296471;

  private View view2131296353;

  private View view2131296549;

  @UiThread
  public PatientVideoTutorialActivity_ViewBinding(PatientVideoTutorialActivity target) {
    // The decor view is the search root, so the activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientVideoTutorialActivity_ViewBinding(final PatientVideoTutorialActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw, with the quoted field name, if an id is missing or the view has
    // another type.
    target.buttonsContainerView = Utils.findRequiredViewAsType(source, R.id.buttons_container, "field 'buttonsContainerView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.got_it_button, "field 'gotItButton' and method 'onGotItButtonTapped'");
    target.gotItButton = Utils.castView(view, R.id.got_it_button, "field 'gotItButton'", Button.class);
    view2131296431 = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap runs the handler once; the same holds for the three listeners
    // below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotItButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onSignInButtonClicked'");
    // Bound as a TextView, so the login control need not be a Button.
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", TextView.class);
    view2131296471 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_account_button, "field 'createButton' and method 'onCreateAccountButtonClicked'");
    target.createButton = Utils.castView(view, R.id.create_account_button, "field 'createButton'", Button.class);
    view2131296353 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateAccountButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.repeat_button, "field 'repeatButton' and method 'onRepeatButtonClicked'");
    target.repeatButton = Utils.castView(view, R.id.repeat_button, "field 'repeatButton'", Button.class);
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRepeatButtonClicked();
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
  }

  @Override
  public void unbind() {
    PatientVideoTutorialActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonsContainerView = null;
    target.gotItButton = null;
    target.loginButton = null;
    target.createButton = null;
    target.repeatButton = null;
    target.videoView = null;

    // Listeners are removed through the kept views, since the target's own fields were nulled
    // above.
    view2131296431.setOnClickListener(null);
    view2131296431 = null;
    view2131296471.setOnClickListener(null);
    view2131296471 = null;
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
  }
}
