/*
 * Connects PatientLoginActivity's annotated input fields and click handlers to views in its
 * layout. The constructor looks up each required view, assigns the input fields on the target, and
 * installs debouncing click listeners that call the matching activity methods. unbind reverses
 * this by detaching the listeners and clearing every reference it set. A binding can be unbound
 * only once.
 */
package io.britera.android.patient.modules.login;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public final class PatientLoginActivity_ViewBinding implements Unbinder {

    private PatientLoginActivity target;

    private View forgetPasswordButtonView;
    private View noAccountButtonView;
    private View loginButtonView;

    @UiThread
    public PatientLoginActivity_ViewBinding(PatientLoginActivity target) {
        // With only the activity given, the window's decor view is the root that is searched, so
        // the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PatientLoginActivity_ViewBinding(final PatientLoginActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws when the id is missing or the view has the wrong type; the quoted
        // text names the field or method in that error.
        target.emailEditTextView = Utils.findRequiredViewAsType(source, R.id.email_edittext, "field 'emailEditTextView'", EditText.class);
        target.passwordEditTextView = Utils.findRequiredViewAsType(source, R.id.password_edittext, "field 'passwordEditTextView'", EditText.class);
        target.rememberMeCheckbox = Utils.findRequiredViewAsType(source, R.id.remember_me_checkbox, "field 'rememberMeCheckbox'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.forgetPasswordButton, "method 'forgotPassword'");
        forgetPasswordButtonView = view;
        // ButterKnife's debouncing listener drops further clicks that arrive before it re-enables
        // itself on the main thread, so a quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.forgotPassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.noAccountButton, "method 'registerNewUser'");
        noAccountButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.registerNewUser();
            }
        });
        view = Utils.findRequiredView(source, R.id.loginButton, "method 'onSignInButtonClicked'");
        loginButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onSignInButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is nulled first, so a second unbind sees null and throws instead of clearing
        // again.
        PatientLoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emailEditTextView = null;
        target.passwordEditTextView = null;
        target.rememberMeCheckbox = null;

        // Listeners are removed before the references are dropped, so these views no longer hold
        // the activity through the anonymous listeners.
        forgetPasswordButtonView.setOnClickListener(null);
        forgetPasswordButtonView = null;
        noAccountButtonView.setOnClickListener(null);
        noAccountButtonView = null;
        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
    }
}
