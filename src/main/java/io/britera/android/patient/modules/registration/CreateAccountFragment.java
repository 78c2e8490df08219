/*
 * First registration page. It collects an email and password, checks them locally, asks the server
 * to validate the email, and advances with the captured credentials only on success. The local
 * checks run in order (email format, password of at least six characters, accepted terms), and
 * only the first failure is shown as a toast. Server errors, both API errors and unknown ones, are
 * shown as toasts and keep the user on the page. The request subscription is tied to the view's
 * lifetime through rxDisposable.
 */
package io.britera.android.patient.modules.registration;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.regex.Matcher;

public final class CreateAccountFragment extends BaseRegistrationFragment<CreateAccountFragment.PageInfoEntity> {

    public static final class PageInfoEntity {

        private final String email;
        private final String password;

        /**
         * Reads both fields at construction, so the entity is a snapshot. It must be built while
         * the views are bound.
         */
        private PageInfoEntity(final CreateAccountFragment fragment) {
            this.email = text(fragment.emailET);
            this.password = text(fragment.passwordET);
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    public static final String TAG = CreateAccountFragment.class.getCanonicalName();

    @BindView(R.id.create_account_layout)
    LinearLayout layout;

    @BindView(R.id.tos_checkbox)
    CheckBox tosCheckbox;

    @BindView(R.id.tos_checkbox_tv)
    TextView tosCheckboxTV;

    @BindView(R.id.emailET)
    EditText emailET;

    @BindView(R.id.passwordET)
    EditText passwordET;

    /**
     * Set in obtainDependencies, which the base class calls in onCreate, before any click can
     * reach validateEmailRequest.
     */
    private PatientUserSession userSession;

    @OnClick(R.id.already_have_account_tv)
    public void onAlreadyHaveAccountTap() {
        PatientLoginActivity.start(getActivity());
    }

    @OnClick(R.id.next_btn)
    public void onCreateAccountButtonTap() {
        createAccount();
    }

    @Override
    public RegistrationPageType getPageType() {
        return RegistrationPageType.CreateAccount;
    }

    @Override
    public void obtainDependencies() {
        this.userSession = PatientApp.getInstance().getUserSession();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_create_account, container, false);
        ButterKnife.bind(this, view);
        // Lets links inside the terms text be tapped.
        tosCheckboxTV.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    private void createAccount() {
        // matches() requires the whole field text to fit the email pattern, not just part of it.
        final Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(emailET.getText());
        if (!emailMatcher.matches()) {
            showToast(R.string.invalid_email_address);
        } else if (passwordET.getText().length() < 6) {
            showToast(R.string.password_validation_msg);
        } else if (!tosCheckbox.isChecked()) {
            showToast(R.string.terms_of_use_validation);
        } else {
            validateEmailRequest();
        }


    }

    private void validateEmailRequest() {
        final PageInfoEntity entity = new PageInfoEntity(this);
        // Results arrive on the main thread, so the callbacks can touch views and navigate. The
        // subscription is disposed with the view, so no callback runs after the view is destroyed.
        rxDisposable(this.userSession
                .validateEmail(entity.getEmail())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // The entity holds the field text taken at the time of the request, not
                        // at completion time.
                        goToNextPage(entity);
                    }

                    @Override
                    public void onBriteraError(final BriteraApiException briteraErrorEntity) {
                        // The failure message is shown and the page stays open, so the user can
                        // edit the fields and try again.
                        showToast(briteraErrorEntity.getMessage());
                    }

                    @Override
                    public void onUnknownError(final Throwable e) {
                        showToast(e.getMessage());
                    }
                }));
    }
}
