/*
 * Change-password screen that posts a reset request and reports the outcome with toasts. The view
 * validates the input and calls onSubmit with an optional error message and the typed passwords.
 * onSubmit checks the session first, then the error, then posts a ResetPasswordRequestBody on an
 * IO thread and handles the result on the main thread. The delegate is only told about back-arrow
 * taps.
 */
package io.britera.android.patient.modules.account;

import android.content.Context;
import androidx.core.content.ContextCompat;

import com.nortadex.britera.framework.core.UserSession;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.screen.BaseScreen;
import com.nortadex.britera.framework.core.ui.screen.ScreenToolbarConfig;

import io.britera.android.patient.R;
import io.britera.android.patient.model.entity.ResetPasswordRequestBody;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class PatientChangePasswordScreen extends BaseScreen<PatientChangePasswordScreenView> {

    private static final String USER_PAYLOAD_KEY = "user";

    private final Delegate screenDelegate;
    private final BriteraHttpClient httpClient;
    private final UserSession userSession;

    public PatientChangePasswordScreen(BriteraHttpClient httpClient,
                                       UserSession userSession,
                                       Delegate screenDelegate) {
        this.httpClient = httpClient;
        this.userSession = userSession;
        this.screenDelegate = screenDelegate;
    }

    @Override
    protected PatientChangePasswordScreenView createView(Context context) {
        return new PatientChangePasswordScreenView(context);
    }

    @Override
    public ScreenToolbarConfig getToolbarConfig() {
        return ScreenToolbarConfig.with()
                .title(getString(R.string.change_password_text))
                .titleColor(Color.WHITE)
                .leftSideIcon(ContextCompat.getDrawable(getActivity(), R.drawable.arrow_back_white), new Action() {
                    @Override
                    public void run() {
                        // The keyboard is hidden before the delegate navigates, the same step
                        // handleBack takes.
                        PatientChangePasswordScreen.this.hideSoftKeyboard();
                        screenDelegate.onBackArrowClick();
                    }
                }).backgroundColor(Color.ofResId(getActivity(), R.color.actionbar_color))
                .build();
    }

    @Override
    protected void applyStyles(BriteraAppearance briteraAppearance) {
    }

    @Override
    public boolean handleBack() {
        // The system back key goes to the base class after the keyboard is hidden, so the
        // delegate's onBackArrowClick is not called on this path.
        this.hideSoftKeyboard();
        return super.handleBack();
    }

    void onSubmit(Optional<String> errorMessage, ResetPasswordRequestBody.PasswordData request) {
        // The session check runs first. With no signed-in user or no auth token, the
        // no_signed_user toast is shown even when the fields are also invalid. The check also
        // ensures the get() calls below find values.
        if (userSession.getUser().isAbsent() || userSession.getUser().get().getAuthToken().isAbsent()) {
            showToast(R.string.no_signed_user);
            return;
        }

        // A validation message from the view is shown unchanged and stops the request. For
        // example, a mismatched confirmation shows Password mismatch! and nothing is posted.
        if (errorMessage.isPresent()) {
            showToast(errorMessage.get());
            return;
        }

        User user = userSession.getUser().get();
        // Posts to user/reset/password on the SlsV2 service. subscribeOn moves the network call
        // off the main thread, and observeOn returns the callbacks to it, so the spinner, fields
        // and toasts can be updated there. The subscription is kept in the screen's disposable
        // bag.
        addToDisposableBag(httpClient.post(ApiService.SlsV2, "user/reset/password",
                new ResetPasswordRequestBody(user.getAuthToken().get(), user.getUserId(), request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The spinner is shown when the subscription starts, before any response
                        // arrives.
                        showLoadingSpinner();
                    }
                })
                .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // Every outcome hides the spinner first. On success the three fields are
                        // also emptied, so the old passwords do not stay on screen.
                        hideLoadingSpinner();
                        getView().clearInputFields();
                        showToast(R.string.password_changed_success);
                    }

                    @Override
                    public void onBriteraError(BriteraApiException apiException) {
                        hideLoadingSpinner();
                        // API errors are shown as the error_reset_password text followed by the
                        // server message. Other failures show only the throwable's message.
                        showToast(getString(R.string.error_reset_password) + apiException.getMessage());
                    }

                    @Override
                    public void onUnknownError(Throwable throwable) {
                        hideLoadingSpinner();
                        showToast(throwable.getMessage());
                    }
                }));
    }

    /**
     * Only back-arrow navigation is delegated; success and failure are handled on this screen.
     */
    public interface Delegate {

        void onBackArrowClick();
    }
}
