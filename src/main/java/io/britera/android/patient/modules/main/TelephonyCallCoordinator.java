/*
 * Starts phone calls to a nurse line or to a provider role. The first step is checking whether the
 * device can place calls. Each call is then registered with the backend through a POST that runs
 * on the io scheduler and reports back on the main thread. Once that request finishes, the dialer
 * or a web page is opened, and the call id and start time are stored with a pending flag. The
 * activity must call onActivityStart when the user returns; that is when the matching feedback
 * screen replaces the current one. The feedback result is reported to AvDialerDelegate. Both call
 * kinds share the stored call id and start time.
 */
package io.britera.android.patient.modules.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.annotation.StringRes;
import android.telephony.TelephonyManager;

import com.nortadex.britera.framework.core.UserSession;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.exception.RequestTimeoutException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Environment;
import com.nortadex.britera.framework.core.model.FeedbackEntity;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.britera.framework.core.ui.screen.FeedbackScreen;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.model.entity.CustomPhoneCallRequestBody;
import io.britera.android.patient.model.entity.CustomPhoneCallResp;
import io.britera.android.patient.model.entity.NerswiseCallResp;
import io.britera.android.patient.model.entity.NurswiseCallRequestBody;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

final class TelephonyCallCoordinator {
    /**
     * Used as the call id when the backend returns none or registration fails, so feedback can
     * still be shown.
     */
    private static final String EMPTY_CALL_ID = "";
    private final PatientApp appInstance;
    private final Activity activity;
    private final UIRouter uiRouter;
    private final UserSession userSession;
    private final BriteraHttpClient httpClient;
    private final LanguageManager languageManager;
    private final BriteraAppearance appAppearance;
    private final AvDialerDelegate avDialerDelegate;

    /**
     * Each pending flag is set after a call is set up and cleared by onActivityStart before its
     * feedback page is shown. The callId and callStartTime fields hold the values of whichever
     * call was scheduled last.
     */
    private boolean isFeedbackPageScheduledToShow = false;
    private boolean isCustomFeedbackPageScheduledToShow = false;
    private String callId;
    private Date callStartTime;
    private User.ProviderRole providerRole;

    TelephonyCallCoordinator(PatientApp appInstance, Activity activity,
                             UIRouter uiRouter, BriteraAppearance appAppearance,
                             AvDialerDelegate avDialerDelegate) {
        this.appInstance = appInstance;
        this.activity = activity;
        this.uiRouter = uiRouter;
        this.userSession = appInstance.getUserSession();
        this.httpClient = appInstance.getHttpClient();
        this.languageManager = appInstance.getLanguageManager();
        this.appAppearance = appAppearance;
        this.avDialerDelegate = avDialerDelegate;
    }

    /**
     * Returns the subscription to the registration request so the caller can dispose of it. The
     * no-telephony Prod branch returns an empty Disposable instead, so the caller handles both
     * cases the same way.
     */
    Disposable initiateTelephonyCallWithNursewise() {
        if (isTelephonyAvailable()) {
            return onTelephonyAvailable();
        } else {
            return onTelephonyNotAvailable();
        }
    }

    @SuppressLint("CheckResult")
    private Disposable onTelephonyAvailable() {
        // The start time is taken before the request is sent and reused for the feedback page. It
        // therefore marks when the user asked for the call, not when the dialer opened.
        final Date callStartTime = new Date();
        return registerNursewiseCall(callStartTime)
                .subscribeWith(new DisposableSingleObserver<NerswiseCallResp>() {
                    @Override
                    public void onSuccess(NerswiseCallResp response) {
                        // A missing call id falls back to the empty id.
                        String callId = response.getCallId().or(EMPTY_CALL_ID);
                        dialNursewisePhoneNumber();
                        scheduleShowNursewiseFeedbackPage(callId, callStartTime);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        // Shows "please_sign_in_title" if the server reports an expired session,
                        // so the user does not go further with an expired session.
                        handleErrorDuringNurseCallRegistration(error, new Action() {
                            @Override
                            public void run() {
                                avDialerDelegate.onNurswiseCallFinished(Optional.fromNullable(error));
                            }
                        });
                    }
                });
    }

    /**
     * Handles Britera API errors by code. An expired or malformed token shows the sign-in alert,
     * and any of the three membership-expired codes shows the membership alert; onErrorAction is
     * passed to the alert only in these two cases. Any other API error shows a toast with its
     * message, and a request timeout shows a could-not-connect toast; onErrorAction is not passed
     * in either case. Any other throwable is ignored here.
     */
    private void handleErrorDuringNurseCallRegistration(Throwable e, Action onErrorAction) {
        if (BriteraApiException.isBriteraError(e)) {
            BriteraApiException briteraApiException = BriteraApiException.as(e).get();
            boolean isSessionExpiredError = BriteraApiRubyV3Exception.isOfErrorCode(briteraApiException, BriteraErrorCode.AuthTokenMalformedOrExpired);
            boolean isMembershipExpiredError = BriteraApiRubyV3Exception.isOfErrorCode(briteraApiException, BriteraErrorCode.MembershipExpiredNew)
                    || BriteraApiRubyV3Exception.isOfErrorCode(briteraApiException, BriteraErrorCode.MembershipExpired)
                    || BriteraApiRubyV3Exception.isOfErrorCode(briteraApiException, BriteraErrorCode.MembershipExpiredSLS2)
                    ;
            if (isSessionExpiredError) {
                uiRouter.showErrorAlert(appInstance.getString(R.string.please_sign_in_title), onErrorAction);
            } else if (isMembershipExpiredError) {
                uiRouter.showErrorAlert(appInstance.getString(R.string.membership_expired_message), onErrorAction);
            } else {
                uiRouter.showToast(briteraApiException.getMessage());
            }
        } else if (e instanceof RequestTimeoutException) {
            uiRouter.showToast(activity.getString(R.string.could_not_connect_server));
        }
    }

    @SuppressLint("CheckResult")
    private Disposable onTelephonyNotAvailable() {
        // In Prod the nurse line needs the phone, so only a toast is shown. In other environments
        // the call is still registered, and the vendor web page opens in place of the dialer.
        if (Environment.getCurrent() == Environment.Prod) {
            uiRouter.showToast(getString(R.string.nursewise_available_only_via_telephone));
            return Disposables.empty();
        } else {
            final Date callStartTime = new Date();
            return registerNursewiseCall(callStartTime)
                    .subscribeWith(new DisposableSingleObserver<NerswiseCallResp>() {
                        @Override
                        public void onSuccess(NerswiseCallResp response) {
                            String callId = response.getCallId().or(EMPTY_CALL_ID);
                            showBriteraWebpage();
                            scheduleShowNursewiseFeedbackPage(callId, callStartTime);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On error the web page still opens, and feedback is scheduled with
                            // the empty call id.
                            showBriteraWebpage();
                            scheduleShowNursewiseFeedbackPage(EMPTY_CALL_ID, callStartTime);
                        }
                    });
        }
    }

    /**
     * Uses the signed-in user's auth token, or Token.NOT_VALID when there is no user or the user
     * has no token. The request is still sent in that case, so the server decides how to respond.
     * The call is posted to the SlsV2 service.
     */
    private Single<NerswiseCallResp> registerNursewiseCall(Date callTime) {
        Token token = userSession.getUser().isPresent() ? userSession.getUser().get().getAuthToken().or(Token.NOT_VALID) : Token.NOT_VALID;
        return httpClient.post(ApiService.SlsV2,
                "patient/nurse/create",
                new NurswiseCallRequestBody(token, callTime),
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(), NerswiseCallResp.class)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Only stores state here. The feedback page appears on the next onActivityStart, after the
     * user comes back from the dialer or browser.
     */
    private void scheduleShowNursewiseFeedbackPage(String callId, Date callStartTime) {
        isFeedbackPageScheduledToShow = true;
        this.callId = callId;
        this.callStartTime = callStartTime;
    }

    private void scheduleShowCustomFeedbackPage(String callId, Date callStartTime, User.ProviderRole providerRole) {
        isCustomFeedbackPageScheduledToShow = true;
        this.callId = callId;
        this.callStartTime = callStartTime;
        this.providerRole = providerRole;
    }

    /**
     * replaceNow swaps out the current screen for the feedback form. Submitting successfully
     * reports an absent error to the delegate, and a failed submission passes the error along.
     */
    private void moveToNursewiseFeedbackPage() {
        uiRouter.replaceNow(new FeedbackScreen(FeedbackEntity.nursewiseFeedbackEntity(callId, callStartTime),
                appAppearance, userSession, httpClient, languageManager, new FeedbackScreen.FeedbackSubmissionDelegate() {
            @Override public void onFeedbackSubmitted() {
                avDialerDelegate.onNurswiseCallFinished(Optional.<Throwable>absent());
            }
            @Override public void onFeedbackSubmissionError(Throwable e) {
                avDialerDelegate.onNurswiseCallFinished(Optional.fromNullable(e));
            }
        }));
    }

    /**
     * Same flow as the nurse feedback page, but it builds the custom-call feedback entity with the
     * provider role and reports to onCustomPhoneLineCompleted.
     */
    private void moveToCustomFeedbackPage() {
        uiRouter.replaceNow(new FeedbackScreen(FeedbackEntity.customPhoneCallFeedbackEntity(callId, callStartTime, providerRole),
                appAppearance, userSession, httpClient, languageManager, new FeedbackScreen.FeedbackSubmissionDelegate() {
            @Override public void onFeedbackSubmitted() {
                avDialerDelegate.onCustomPhoneLineCompleted(Optional.<Throwable>absent());
            }
            @Override public void onFeedbackSubmissionError(Throwable e) {
                avDialerDelegate.onCustomPhoneLineCompleted(Optional.fromNullable(e));
            }
        }));
    }

    /**
     * A ready SIM is enough. Without one, the device still counts as able to place calls if its
     * phone type is not GSM and it declares the telephony feature. For example, a GSM phone with
     * no SIM returns false. A null TelephonyManager also returns false.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return true;
            } else {
                return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            }
        }
        return false;
    }

    /**
     * Prefers the nurse phone stored on the signed-in user. If there is no user, or the user has
     * no nurse phone, it falls back to the nursewise_phone_number string resource.
     */
    private String getNursePhone() {
        return userSession.getUser()
                .flatMap(new Function1<User, Optional<String>>() {
                    @Override
                    public Optional<String> call(User user) {
                        return user.getNursePhone();
                    }
                }).or(getString(R.string.nursewise_phone_number));
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in. The user still has to press call, so
     * the app does not place the call itself.
     */
    private void dialNursewisePhoneNumber() {
        Uri number = Uri.parse("tel:" + getNursePhone());
        Intent dial = new Intent(Intent.ACTION_DIAL, number);
        activity.startActivity(dial);
    }

    private void showBriteraWebpage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-vendor.example"));
        activity.startActivity(intent);
    }

    private String getString(@StringRes int resId) {
        return activity.getString(resId);
    }

    /**
     * Each flag is cleared before its page is shown, so each scheduled page appears once. If both
     * are pending, the nurse page is shown first and then the custom page replaces it. Both read
     * the same shared call id and start time.
     */
    void onActivityStart() {
        if (isFeedbackPageScheduledToShow) {
            isFeedbackPageScheduledToShow = false;
            moveToNursewiseFeedbackPage();
        }

        if (isCustomFeedbackPageScheduledToShow) {
            isCustomFeedbackPageScheduledToShow = false;
            moveToCustomFeedbackPage();
        }
    }

    /**
     * Unlike the nurse line, this path has no web fallback when telephony is missing. It only
     * shows a toast and returns an empty Disposable.
     */
    Disposable initiateTelephonyCallWithCustomPhoneRole(User.ProviderRole providerRole) {
        if (isTelephonyAvailable()) {
            return onTelephonyAvailableForCustomPhoneRole(providerRole);
        } else {
            uiRouter.showToast(R.string.available_only_via_telephone);
            return Disposables.empty();
        }
    }

    @SuppressLint("CheckResult")
    private Disposable onTelephonyAvailableForCustomPhoneRole(final User.ProviderRole providerRole) {
        final Date callStartTime = new Date();
        return registerCustomPhoneCall(callStartTime, providerRole)
                .subscribeWith(new DisposableSingleObserver<CustomPhoneCallResp>() {
                    @Override
                    public void onSuccess(CustomPhoneCallResp response) {
                        String callId = response.getCallId().or(EMPTY_CALL_ID);
                        dialCustomPhoneNumber(providerRole.getPhoneNumber());
                        scheduleShowCustomFeedbackPage(callId, callStartTime, providerRole);
                    }

                    @Override
                    public void onError(final Throwable error) {
                        // Just dial the specified phone number
                        dialCustomPhoneNumber(providerRole.getPhoneNumber());
                        // Feedback is scheduled with the empty call id because registration
                        // produced none.
                        scheduleShowCustomFeedbackPage(EMPTY_CALL_ID, callStartTime, providerRole);
                    }
                });
    }

    /**
     * Uses the same token fallback as the nurse request. It posts to the SlsV1 service and
     * includes the provider role's id along with the call time.
     */
    private Single<CustomPhoneCallResp> registerCustomPhoneCall(Date callTime, User.ProviderRole providerRole) {
        Token token = userSession.getUser().isPresent() ? userSession.getUser().get().getAuthToken().or(Token.NOT_VALID) : Token.NOT_VALID;
        return httpClient.post(ApiService.SlsV1,
                "patient/phone-call",
                new CustomPhoneCallRequestBody(token, providerRole.getId(), callTime),
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(), CustomPhoneCallResp.class)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The number comes from the provider role as given and is prefixed with "tel:" to form the
     * dial URI.
     */
    private void dialCustomPhoneNumber(String phoneNumber) {
        Uri number = Uri.parse("tel:" + phoneNumber);
        Intent dial = new Intent(Intent.ACTION_DIAL, number);
        activity.startActivity(dial);
    }
}
