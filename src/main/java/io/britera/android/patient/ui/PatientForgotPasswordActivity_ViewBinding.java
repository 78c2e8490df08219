/*
 * Wires PatientForgotPasswordActivity's annotated fields and click handlers to views found under a
 * root view, and later detaches them. The constructor looks up each required view, stores it in
 * the activity and installs click listeners that call onSubmitForgotPassword and backButtonClick;
 * unbind reverses this and may run only once.
 */
package io.britera.android.patient.ui;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.britera.android.patient.R;

public class PatientForgotPasswordActivity_ViewBinding implements Unbinder {
    private PatientForgotPasswordActivity target;

    private View backButtonView;
    private View submitForgotButtonView;

    @UiThread
    public PatientForgotPasswordActivity_ViewBinding(PatientForgotPasswordActivity target) {
        // Uses the window's decor view as the search root, so it only finds views after
        // setContentView has run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PatientForgotPasswordActivity_ViewBinding(final PatientForgotPasswordActivity target, View source) {
        this.target = target;

        View view;
        target.userEmailView = Utils.findRequiredViewAsType(source, R.id.user_email, "field 'userEmailView'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The text names the field and method for the error raised when this view is absent from
        // the layout.
        view = Utils.findRequiredView(source, R.id.submit_forgot_button, "field 'forgotPasswordButton' and method 'onSubmitForgotPassword'");
        target.forgotPasswordButton = view;
        // Kept apart from the activity field so unbind can detach the listener after nulling the
        // activity's fields.
        submitForgotButtonView = view;
        // DebouncingOnClickListener drops clicks arriving in quick succession, so one tap submits
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmitForgotPassword();
            }
        });
       view = Utils.findRequiredView(source, R.id.back_button, "method 'backButtonClick'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backButtonClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PatientForgotPasswordActivity target = this.target;
        // A second unbind fails here because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userEmailView = null;
        target.toolbar = null;
        target.forgotPasswordButton = null;

        // Removing the listeners releases the anonymous classes that hold a reference to the
        // activity.
        submitForgotButtonView.setOnClickListener(null);
        submitForgotButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
