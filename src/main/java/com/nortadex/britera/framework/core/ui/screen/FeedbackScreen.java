package com.nortadex.britera.framework.core.ui.screen;

import android.content.Context;
import androidx.annotation.StringRes;

import com.nortadex.britera.framework.core.PatientEndpoints;
import com.nortadex.britera.framework.core.UserSession;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.calls.video.entity.VideoCallFeedbackRequestBody;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.CustomPhoneLineFeedbackRequestBody;
import com.nortadex.britera.framework.core.model.FeedbackEntity;
import com.nortadex.britera.framework.core.model.NurswiseFeedbackRequestBody;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks for a star rating and a message after a call and posts them to the feedback endpoint of
 * the call's kind: the nurse line, a custom phone line, or a video call. The delegate hears the
 * outcome of the post.
 */
public final class FeedbackScreen extends BaseScreen<FeedbackScreenView> {

    /**
     * Line type of a provider role that is reached by phone rather than by video.
     */
    private static final String PHONE_LINE_TYPE = "phone-number";

    private final FeedbackEntity feedbackEntity;
    private final BriteraAppearance appearance;
    private final UserSession userSession;
    private final BriteraHttpClient httpClient;
    private final LanguageManager languageManager;
    private final FeedbackSubmissionDelegate delegate;

    /**
     * Kept in a field so the listener added in onShow is the one removed in onHide.
     */
    private final LanguageManager.LanguageChangeListener languageChangeListener =
            new LanguageManager.LanguageChangeListener() {
                @Override
                public void onLanguageChanged(final LanguageManager.SupportedLanguage actualLanguage) {
                    if (getView() != null) {
                        getView().onLanguageUpdate();
                    }
                }
            };

    public FeedbackScreen(final FeedbackEntity feedbackEntity,
                          final BriteraAppearance appearance,
                          final UserSession userSession,
                          final BriteraHttpClient httpClient,
                          final LanguageManager languageManager,
                          final FeedbackSubmissionDelegate delegate) {
        this.feedbackEntity = Preconditions.checkNotNull(feedbackEntity);
        this.appearance = Preconditions.checkNotNull(appearance);
        this.userSession = Preconditions.checkNotNull(userSession);
        this.httpClient = Preconditions.checkNotNull(httpClient);
        this.languageManager = Preconditions.checkNotNull(languageManager);
        this.delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    protected FeedbackScreenView createView(final Context context) {
        return new FeedbackScreenView(context);
    }

    /**
     * The view is filled on every show, and follows language changes while shown.
     */
    @Override
    protected void onShow(final Context context) {
        super.onShow(context);
        applyStyles(appearance);
        getView().bindEntity(feedbackEntity);
        getView().updateProfileDetails(isProviderKnown());
        languageManager.addLanguageChangeListener(languageChangeListener);
    }

    @Override
    protected void onHide(final Context context) {
        super.onHide(context);
        languageManager.removeLanguageChangeListener(languageChangeListener);
    }

    /**
     * Like the waiting screen, the status bar takes the button background colour.
     */
    @Override
    protected void applyStyles(final BriteraAppearance appearance) {
        getView().applyStyles(appearance);
        setStatusBarColor(appearance.getButtonBackgroundColor());
    }

    /**
     * Back is consumed: the call's flow goes on only through a submitted feedback.
     */
    @Override
    public boolean handleBack() {
        return true;
    }

    boolean isCustomPhoneLine() {
        return PHONE_LINE_TYPE.equals(feedbackEntity.getProviderRole().getLineType());
    }

    String getLocalizedString(@StringRes final int stringResId) {
        return languageManager.getLocalizedString(stringResId);
    }

    /**
     * The post runs on the IO scheduler and is answered on the main thread. The submit button
     * stays disabled while it runs, and after a success, when the delegate takes over.
     */
    void onSubmit(final String message, final int rating) {
        getView().setSubmitButtonEnabled(false);
        final Disposable submission = postFeedback(message, rating)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(final Disposable disposable) {
                        showLoadingSpinner();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        hideLoadingSpinner();
                    }
                })
                .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        delegate.onFeedbackSubmitted();
                    }

                    @Override
                    public void onBriteraError(final BriteraApiException e) {
                        onSubmissionFailed(e);
                    }

                    @Override
                    public void onUnknownError(final Throwable e) {
                        onSubmissionFailed(e);
                    }
                });
        addToDisposableBag(submission);
    }

    private void onSubmissionFailed(final Throwable error) {
        if (getView() != null) {
            getView().setSubmitButtonEnabled(true);
        }
        delegate.onFeedbackSubmissionError(error);
    }

    /**
     * The nurse line is recognised by the role id, a custom phone line by its line type, and
     * anything else is a video call. The call ends now, when the feedback is sent.
     */
    private Completable postFeedback(final String message, final int rating) {
        final Token token = currentUserToken();
        final User.ProviderRole providerRole = feedbackEntity.getProviderRole();

        if (providerRole.getId() == User.UserRoleType.Nurse.getId()) {
            return httpClient.post(ApiService.SlsV2,
                    PatientEndpoints.SLS_V2_NURSEWISE_FEEDBACK_ENDPOINT,
                    new NurswiseFeedbackRequestBody(token, feedbackEntity.getCallId(), message, rating,
                            new NurswiseFeedbackRequestBody.CallTimeSpan(
                                    feedbackEntity.getCallStartedAt(), new Date())));
        } else if (isCustomPhoneLine()) {
            return httpClient.post(ApiService.SlsV1,
                    PatientEndpoints.SLS_V1_PATIENT_FEEDBACK_PHONE_CALL,
                    new CustomPhoneLineFeedbackRequestBody(token, feedbackEntity.getCallId(), rating,
                            message, new Date()));
        } else {
            return httpClient.post(ApiService.SlsV1,
                    PatientEndpoints.SLS_V1_PATIENT_FEEDBACK_ENDPOINT,
                    new VideoCallFeedbackRequestBody(token, feedbackEntity.getCallId(), message, rating,
                            feedbackEntity.getCallStatistics()));
        }
    }

    /**
     * Without a signed-in user or token, Token.NOT_VALID is sent, as the call requests do.
     */
    private Token currentUserToken() {
        return userSession.getUser().isPresent()
                ? userSession.getUser().get().getAuthToken().or(Token.NOT_VALID)
                : Token.NOT_VALID;
    }

    /**
     * The provider's labels and picture are shown when the entity names the provider; an entity
     * without names (the end request failed) gets the generic hint.
     */
    private boolean isProviderKnown() {
        return StringUtils.isNotBlank(feedbackEntity.getFirstName())
                || StringUtils.isNotBlank(feedbackEntity.getLastName());
    }

    public interface FeedbackSubmissionDelegate {
        void onFeedbackSubmitted();

        void onFeedbackSubmissionError(Throwable e);
    }
}
