/*
 * Lets a user request a password reset by email. The screen prefills the last persisted email,
 * checks it locally with validate, then calls resetPassword on the app's user session and reports
 * the outcome in a toast. Only the latest request is tracked, in ongoingResetPasswordSubscription;
 * a new submit or onStop disposes it. The submit button is disabled while a request is in flight
 * and re-enabled when it ends or is cancelled. On success the activity leaves through
 * onBackPressed, which also plays the slide-out transition.
 */
package io.britera.android.patient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.ui.validator.EditTextFieldValidators;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.preferences.AppPreferences;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.apache.commons.lang3.StringUtils;

public class PatientForgotPasswordActivity extends AppCompatActivity {

    public static final int MIN_CHARACTERS_COUNT_IN_EMAIL = 6;

    @BindView(R.id.user_email)              EditText userEmailView;
    @BindView(R.id.toolbar)                 Toolbar toolbar;
    @BindView(R.id.submit_forgot_button)    View forgotPasswordButton;

    private AppPreferences appPrefs;
    private PatientUserSession userSession;
    private Toast toast;
    /**
     * Reassigned on each accepted submit; disposing it stops results from reaching the observer
     * built in doForgotPassword.
     */
    private Disposable ongoingResetPasswordSubscription;

    public static void start(Context contextToStartFrom) {
        contextToStartFrom.startActivity(new Intent(contextToStartFrom, PatientForgotPasswordActivity.class));
    }

    @OnClick(R.id.submit_forgot_button)
    public void onSubmitForgotPassword() {
        doForgotPassword();
    }

    @OnClick(R.id.back_button)
    public void backButtonClick() {
        onBackPressed();
    }

    private void obtainDependencies() {
        userSession = PatientApp.getInstance().getUserSession();
        appPrefs = PatientApp.getAppPrefs();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the email prefill below, which reads appPrefs.
        obtainDependencies();
        setContentView(R.layout.forgot_password_layout);
        // Binding must precede the setText and toolbar setup, since the view fields stay null
        // until then.
        ButterKnife.bind(this);
        userEmailView.setText(PatientLoginActivity.getPersistedEmail(appPrefs));
        initActionBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposing here stops a late result from showing a toast or calling onBackPressed once
        // the screen is no longer visible.
        cancelOngoingRequests();
    }

    private void cancelOngoingRequests() {
        if (ongoingResetPasswordSubscription != null) {
            ongoingResetPasswordSubscription.dispose();
            // A disposed chain does not reach doOnEvent, so without this the button would stay
            // disabled.
            forgotPasswordButton.setEnabled(true);
        }
    }

    private void initActionBar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the custom left-in/right-out transition replaces the default one
        // for the finishing activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private void doForgotPassword() {
        String email = userEmailView.getText().toString();
        if (validate(email)) {
            // Cancels any previous request first, so only the latest submit can show a toast or
            // close the screen.
            cancelOngoingRequests();

            // observeOn moves completion and errors to the main thread because the callbacks touch
            // views and show toasts.
            ongoingResetPasswordSubscription = userSession.resetPassword(email)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            forgotPasswordButton.setEnabled(false);
                        }

                    })
                    .doOnEvent(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            forgotPasswordButton.setEnabled(true);
                        }
                    })
                    .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                        @Override
                        public void onComplete() {
                            showToast(R.string.reset_password_confirmation);
                            onBackPressed();
                        }

                        @Override
                        public void onBriteraError(BriteraApiException exception) {
                            // The localized failure text is joined directly to the API message,
                            // with no separator added.
                            showToast(getString(R.string.could_not_reset_password) + exception.getMessage());
                        }

                        @Override
                        public void onUnknownError(Throwable e) {
                            showToast(e.getMessage());
                        }
                    });
        } else {
            showToast(R.string.reset_password_email_validation);
        }
    }

    public boolean validate(String email) {
        // defaultString turns null into "", so the length check fails first and the pattern is
        // never matched against null; a string of 6 or more characters must still fully match
        // EMAIL_PATTERN.
        return StringUtils.defaultString(email).length() >= MIN_CHARACTERS_COUNT_IN_EMAIL 
            && EditTextFieldValidators.EMAIL_PATTERN.matcher(email).matches();
    }

    protected final void showToast(String msg) {
        // Cancelling the previous toast makes a new message replace it at once instead of queueing
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private void showToast(@StringRes int msgRes) {
        showToast(getString(msgRes));
    }
}
