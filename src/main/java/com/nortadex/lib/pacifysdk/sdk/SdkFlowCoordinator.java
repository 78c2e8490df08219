/*
 * Drives the SDK's screen flow. It first signs the user in with the organization API key and
 * session token from the input data, then goes to the home screen on success, or into a sign-up
 * wizard when the server reports that the user is not found. The wizard runs the intro, basic
 * info, promo code, plan and payment screens, collecting answers in one shared SignUpDataScrap,
 * then posts a sign-up or resubscription, signs in again and shows a final screen. From home the
 * user can start video calls, and a membership-expired error after a call reopens the promo code
 * screen in Subscribing mode; the mutable flowState decides which request finishFlow sends and
 * whether analytics are reported. The caller learns the outcome only through the Completable from
 * launch, which completes on a back press from the waiting, intro, final or home screen, and
 * errors on a failed first sign-in or an ExpiredSdkUserToken error.
 */
package com.nortadex.lib.pacifysdk.sdk;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.SignUpEntry;
import com.nortadex.lib.pacifysdk.sdk.manager.analytics.AnalyticsManager;
import com.nortadex.lib.pacifysdk.sdk.manager.analytics.BriteraAnalyticsEvent;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.HomeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.SupportSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.BasicInfoSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.FinalSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.IntroSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.NoResultSignUpScreenDelegate;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PaymentDetailsSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PointOfSaleSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PromoCodeSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SignUpDataScrap;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SignUpScreenDelegate;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.SubscriptionPlansSdkScreen;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableSingleObserver;
import com.nortadex.britera.framework.core.calls.video.VideoCallCoordinator;
import com.nortadex.britera.framework.core.calls.video.entity.VideoCallSettings;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.TimeInterval;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.model.promocode.CouponRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.britera.framework.core.ui.screen.WaitingScreen;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.apache.commons.lang3.StringUtils;

final class SdkFlowCoordinator {

    /**
     * Three-minute interval passed into the VideoCallSettings that callTo builds for every call,
     * consultant and provider alike.
     */
    private static final TimeInterval CALL_CONSIDERED_AS_MISSED_AFTER_TIMEOUT = TimeInterval.ofMinutes(3);

    private final LanguageManager languageManager;
    private final AnalyticsManager analyticsManager;
    private final Sdk sdk;
    private final BriteraHttpClient httpClient;
    private final UIRouter uiRouter;
    private final SdkInputData sdkInputData;
    /**
     * Carries only a terminal event: succeed calls onComplete and fail calls onError, and launch
     * exposes it through ignoreElements, so no item is ever pushed into it here.
     */
    private final PublishSubject<Object> sdkFlowCompletionSignal;
    private final CompositeDisposable rxSubscriptionsAccumulator;

    /**
     * Accumulates the answers across the wizard. Every screen receives this same instance, and the
     * delegates store the promo code, plan and payment results into it before toSignUpEntry turns
     * it into the request body.
     */
    private final SignUpDataScrap signUpDataScrap;
    /**
     * Starts as None; signIn sets SignIn, signUp sets SigningUp and subscribe sets Subscribing.
     * Because every signIn call overwrites it, code that needs the wizard mode after a re-sign-in
     * must capture it first, as signUpOrResubscribe does.
     */
    private FlowState flowState;

    SdkFlowCoordinator(
            LanguageManager languageManager,
            AnalyticsManager analyticsManager,
            SdkInputData sdkInputData,
            CompositeDisposable rxSubscriptionsAccumulator
    ) {
        this.languageManager = languageManager;
        this.analyticsManager = analyticsManager;
        // The Sdk singleton, its HTTP client and the router are fetched once at construction, so
        // the Sdk instance must already be set up when the coordinator is built.
        this.sdk = Sdk.getInstance();
        this.httpClient = sdk.getBriteraHttpClient();
        this.uiRouter = UIRouter.Instance;
        this.sdkInputData = sdkInputData;
        sdkFlowCompletionSignal = PublishSubject.create();
        this.rxSubscriptionsAccumulator = rxSubscriptionsAccumulator;

        // The scrap is seeded from the caller's user data and coupon, so those values are in place
        // before the basic info and promo code screens open.
        this.signUpDataScrap = new SignUpDataScrap(sdkInputData.getBriteraUserData(), sdkInputData.getCoupon());
        flowState = FlowState.None;
    }

    /**
     * Sets the mode before building the request. launch calls this while assembling its chain, so
     * flowState reads SignIn even before the Single is subscribed.
     */
    private Single<User> signIn() {
        flowState = FlowState.SignIn;
        return sdk.getSdkUserSession()
                .signIn(new AuthenticationParams(
                        sdkInputData.getTokensInfo().getOrganizationApiKey(),
                        sdkInputData.getTokensInfo().getUserSessionToken()
                ));
    }

    /**
     * Entered only from the UserNotFound branch of launch. The SigningUp mode set here turns on
     * analytics for the wizard screens and later routes finishFlow to requestSignUp.
     */
    private void signUp() {
        flowState = FlowState.SigningUp;
        moveToIntro();
    }

    /**
     * Returns at once: the sign-in subscription goes into the caller's disposable bag, and the
     * returned Completable mirrors sdkFlowCompletionSignal rather than the sign-in result itself.
     */
    Completable launch() {
        addToDisposableBag(
                signIn()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(@NonNull Disposable disposable) throws Exception {
                                // The waiting screen appears at subscription time, before any
                                // network answer, so it covers the whole membership check.
                                showCheckMembershipScreen();
                            }
                        })
                        .subscribeWith(
                                new BriteraErrorAwareDisposableSingleObserver<User>() {
                                    @Override
                                    public void onSuccess(@NonNull User user) {
                                        moveToHome();
                                    }

                                    @Override
                                    public void onBriteraError(@NonNull BriteraApiException briteraApiException) {
                                        // Only the UserNotFound code leads to sign-up; any other
                                        // API error, and any unknown error, ends the flow with
                                        // that error.
                                        if (BriteraApiRubyV3Exception.isOfErrorCode(briteraApiException, BriteraErrorCode.UserNotFound)) {
                                            signUp();
                                        } else {
                                            fail(briteraApiException);
                                        }
                                    }

                                    @Override
                                    public void onUnknownError(@NonNull Throwable unknownError) {
                                        fail(unknownError);
                                    }
                                }
                        )
        );

        return sdkFlowCompletionSignal.ignoreElements();
    }

    private void showCheckMembershipScreen() {
        // A back press on this waiting screen completes the flow even while sign-in may still be
        // in flight; that request is held only by the caller's disposable bag.
        uiRouter.replaceNow(new WaitingScreen(
                languageManager.getLocalizedString(R.string.checking_membership),
                sdk.getBriteraAppearance(),
                languageManager,
                false,
                new WaitingScreen.WaitingScreenStubDelegate() {
                    @Override
                    public boolean onBackPressed() {
                        succeed();
                        return true;
                    }
                }
        ));
    }

    /**
     * The error reaches whoever subscribed to the Completable returned by launch.
     */
    private void fail(Throwable reason) {
        sdkFlowCompletionSignal.onError(reason);
    }

    private void succeed() {
        sdkFlowCompletionSignal.onComplete();
    }

    /**
     * First wizard screen. Back here completes the whole flow instead of returning to the waiting
     * screen, and next opens basic info.
     */
    private void moveToIntro() {
        reportAnalyticsEvent(BriteraAnalyticsEvent.SdkSignUpIntroVisited);
        uiRouter.replaceAnimated(new IntroSdkScreen(new NoResultSignUpScreenDelegate<IntroSdkScreen>() {

            @Override
            public void onNext(@NonNull IntroSdkScreen source) {
                moveToBasicInfo();
            }

            @Override
            protected boolean onBack(@NonNull IntroSdkScreen who) {
                succeed();
                return true;
            }
        }, Sdk.getInstance().getLanguageManager()));
    }

    private void moveToBasicInfo() {
        reportAnalyticsEvent(BriteraAnalyticsEvent.SdkSignUpBasicInfoVisited);
        // The delegate carries no result, so whatever this screen collects is kept in the shared
        // scrap itself.
        uiRouter.push(new BasicInfoSdkScreen(signUpDataScrap, sdk.getUserRepository(), new NoResultSignUpScreenDelegate<BasicInfoSdkScreen>() {

            @Override
            protected void onNext(@NonNull BasicInfoSdkScreen who) {
                moveToPromoCode();
            }
        }, Sdk.getInstance().getLanguageManager()
        ));
    }

    /**
     * Reached both from basic info during sign-up and from subscribe after a membership-expired
     * call, so the following steps run in either SigningUp or Subscribing mode.
     */
    private void moveToPromoCode() {
        reportAnalyticsEvent(BriteraAnalyticsEvent.SdkSignUpRegCodeVisited);
        uiRouter.push(new PromoCodeSdkScreen(signUpDataScrap, httpClient, sdk.getNetworkStatusManager(), new SignUpScreenDelegate<PromoCodeSdkScreen, Optional<RegCode>>() {
            @Override
            public void onNext(@NonNull PromoCodeSdkScreen source, @NonNull Optional<RegCode> regCodeOptional) {
                signUpDataScrap.setRegCode(regCodeOptional);
                // There are three cases. A coupon code still needs a plan, so plans open. Any
                // other present code finishes without payment, e.g. Optional.of(a non-coupon
                // RegCode) calls finishFlow(absent plan, that code). An absent code also goes to
                // plans.
                if (regCodeOptional.isPresent() && (regCodeOptional.get() instanceof CouponRegCode)) {
                    moveToPlans();
                } else if (regCodeOptional.isPresent()) {
                    reportAnalyticsEvent(BriteraAnalyticsEvent.SdkSignUpWithoutPaymentCompleted);
                    finishFlow(Optional.<SubscriptionPlan>absent(), regCodeOptional);
                } else {
                    moveToPlans();
                }
            }
        }, Sdk.getInstance().getLanguageManager()));
    }

    private void moveToPlans() {
        reportAnalyticsEvent(BriteraAnalyticsEvent.SdkSignUpPlansVisited);
        // The chosen plan is stored in the scrap and also handed to the payment step, which needs
        // it for finishFlow and the final screen.
        uiRouter.push(new SubscriptionPlansSdkScreen(signUpDataScrap, httpClient, new SignUpScreenDelegate<SubscriptionPlansSdkScreen, SubscriptionPlan>() {

            @Override
            public void onNext(@NonNull SubscriptionPlansSdkScreen source, @NonNull SubscriptionPlan subscriptionPlan) {
                signUpDataScrap.setSubscriptionPlan(Optional.of(subscriptionPlan));
                moveToPayment(subscriptionPlan);
            }

        }, sdk.getBriteraAppearance()));
    }

    /**
     * The plan is captured for the delegate so the final screen can show it. The reg code argument
     * is absent here; a coupon chosen earlier was stored in the scrap at the promo code step.
     */
    private void moveToPayment(final SubscriptionPlan subscriptionPlan) {
        reportAnalyticsEvent(BriteraAnalyticsEvent.SdkSignUpPaymentVisited);
        uiRouter.push(
                new PaymentDetailsSdkScreen(signUpDataScrap, new SignUpScreenDelegate<PaymentDetailsSdkScreen, SignUpDataScrap.PaymentEntity>() {

                    @Override
                    protected void onNext(@NonNull PaymentDetailsSdkScreen who, @NonNull SignUpDataScrap.PaymentEntity paymentInfo) {
                        signUpDataScrap.setPaymentInfo(Optional.of(paymentInfo));
                        reportAnalyticsEvent(BriteraAnalyticsEvent.SdkSignUpWithPaymentCompleted);
                        finishFlow(Optional.of(subscriptionPlan), Optional.<RegCode>absent());
                    }
                },
                        Sdk.getInstance().getLanguageManager(), sdk.getUserRepository()
                )
        );
    }

    /**
     * The flowState parameter shadows the field and carries the mode captured before the
     * re-sign-in, because by now the field reads SignIn.
     */
    private void moveToFinal(
            final Optional<SubscriptionPlan> paidSubscriptionPlanOptional,
            Optional<RegCode> freeRegCodeOptional, final FlowState flowState) {
        uiRouter.replaceAnimated(new FinalSdkScreen(
                paidSubscriptionPlanOptional, freeRegCodeOptional, new NoResultSignUpScreenDelegate<FinalSdkScreen>() {

            @Override
            protected void onNext(@NonNull FinalSdkScreen who) {
                // True only when the settings hold a non-empty custom org features key equal to
                // the fixed literal; the isEmpty check also covers null before equals is called.
                Boolean isMyMedelaOrg = !StringUtils.isEmpty(Sdk.getInstance().getBriteraSettings().getCustomOrgFeaturesKey())
                        && Sdk.getInstance().getBriteraSettings().getCustomOrgFeaturesKey()
                        .equals("YOUR_CUSTOM_FEATURES_KEY");

                // Point of sale is shown only after a fresh sign-up with that key; a
                // resubscription, or any other key, goes straight home.
                if (flowState == FlowState.SigningUp && isMyMedelaOrg) {
                    moveToPointOfSale();
                } else {
                    moveToHome();
                }
            }

            @Override
            protected boolean onBack(@NonNull FinalSdkScreen who) {
                succeed();
                return true;
            }
        }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * No analytics event is reported for this step; its delegate result is Void, and next always
     * leads home.
     */
    private void moveToPointOfSale() {
        uiRouter.push(new PointOfSaleSdkScreen(
                httpClient,
                sdk.getNetworkStatusManager(),
                new SignUpScreenDelegate<PointOfSaleSdkScreen, Void>() {
                    @Override
                    protected void onNext(@NonNull PointOfSaleSdkScreen source, @NonNull Void nil) {
                        moveToHome();
                    }
                },
                Sdk.getInstance().getLanguageManager()
        ));
    }

    /**
     * Reached after the first sign-in, after the final or point of sale screens, and again after
     * every finished video call; back here completes the flow.
     */
    private void moveToHome() {
        uiRouter.replaceAnimated(new HomeSdkScreen(new HomeSdkScreen.HomeScreenDelegate() {

            @Override
            public boolean onBack() {
                succeed();
                return true;
            }

            @Override
            public void onCallConsultant() {
                // Both call actions check connectivity first and show a toast instead of calling
                // when offline. The consultant action builds its provider role from the Lact role
                // type's description and id.
                if (sdk.getNetworkStatusManager().isOnline()) {
                    callTo(
                            new User.ProviderRole(User.UserRoleType.Lact.getDescription(), User.UserRoleType.Lact.getId())
                    );
                } else {
                    uiRouter.showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
                }
            }

            @Override
            public void onCallProvider(@NonNull User.ProviderRole providerRole) {
                if (sdk.getNetworkStatusManager().isOnline()) {
                    callTo(providerRole);
                } else {
                    uiRouter.showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
                }
            }

            @Override
            public void onSupport() {
                // Support info comes from the input data's settings, not from the Sdk singleton's
                // settings that moveToFinal reads.
                uiRouter.push(new SupportSdkScreen(sdkInputData.getBriteraSettings().getSupportInfo()));
            }

        }, Sdk.getInstance().getLanguageManager()));
    }

    /**
     * Each call uses the current language, the fixed timeout and a fixed version string. The
     * delegate does nothing on call start and reacts only on completion.
     */
    private void callTo(User.ProviderRole callTo) {

        VideoCallSettings videoCallSettings = new VideoCallSettings(
                callTo,
                Sdk.getInstance().getLanguageManager().getCurrentLanguage(),
                CALL_CONSIDERED_AS_MISSED_AFTER_TIMEOUT,
                "1.1.0(14)"
        );

        sdk.getVideoCallCoordinator().startVideoCall(videoCallSettings, new VideoCallCoordinator.VideoCallDelegate() {

            @Override
            public void onCallStarted() {
            }

            @Override
            public void onCallCompleted(Optional<? extends Throwable> throwable) {
                // Home is rebuilt first whatever the outcome. Only a Ruby V3 API error carrying
                // either membership-expired code adds an alert, whose action starts the subscribe
                // path; other errors lead only to the home screen.
                moveToHome();
                Optional<BriteraApiRubyV3Exception> exception = throwable.toType(BriteraApiRubyV3Exception.class);
                if (exception.isPresent()) {
                    if (exception.get().isErrorCode(BriteraErrorCode.MembershipExpired) ||
                            exception.get().isErrorCode(BriteraErrorCode.MembershipExpiredSLS2)) {
                        uiRouter.showErrorAlert(languageManager.getLocalizedString(R.string.expired_subs_msg), new Action() {
                            @Override
                            public void run() {
                                subscribe();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Switching to Subscribing means the wizard screens report no analytics and finishFlow sends
     * requestSubscription. Email and first name of the session user, if one is present, are copied
     * into the scrap before the promo code screen opens.
     */
    private void subscribe() {
        flowState = FlowState.Subscribing;
        if (sdk.getSdkUserSession().getUser().isPresent()) {
            User user = sdk.getSdkUserSession().getUser().get();
            signUpDataScrap.setEmail(user.getEmail());
            signUpDataScrap.setFirstName(user.getFirstName());
        }
        moveToPromoCode();
    }

    private void finishFlow(
            Optional<SubscriptionPlan> subscriptionPlanOptional,
            Optional<RegCode> regCodeOptional
    ) {
        // Only SigningUp and Subscribing send a request; in SignIn or None mode the switch matches
        // nothing, and the current screen stays.
        switch (flowState) {
            case SigningUp:
                requestSignUp(subscriptionPlanOptional, regCodeOptional);
                break;
            case Subscribing:
                requestSubscription(subscriptionPlanOptional, regCodeOptional);
                break;
        }
    }

    private void requestSignUp(
            Optional<SubscriptionPlan> subscriptionPlanOptional,
            Optional<RegCode> regCodeOptional) {
        SignUpEntry signUpEntry = signUpDataScrap.toSignUpEntry();
        // The sign-up call takes the Sdk's tokens info, while signIn reads its tokens from the
        // input data.
        signUpOrResubscribe(sdk.getUserRepository().signUp(sdk.getTokensInfo(), signUpEntry), subscriptionPlanOptional, regCodeOptional);
    }

    private void requestSubscription(
            Optional<SubscriptionPlan> subscriptionPlanOptional,
            Optional<RegCode> regCodeOptional) {
        SignUpEntry signUpEntry = signUpDataScrap.toSignUpEntry();
        // The token is absent when there is no session user or the user has no auth token; the
        // absent Optional is still passed to requestSubscribe.
        Optional<Token> userToken = sdk.getSdkUserSession().getUser().flatMap(new Function1<User, Optional<Token>>() {
            @Override
            public Optional<Token> call(@NonNull User user) {
                return user.getAuthToken();
            }
        });

        signUpOrResubscribe(sdk.getUserRepository().requestSubscribe(userToken, signUpEntry), subscriptionPlanOptional, regCodeOptional);
    }

    private void signUpOrResubscribe(
            Completable signUpOrResubscribeCompletable,
            final Optional<SubscriptionPlan> subscriptionPlanOptional,
            final Optional<RegCode> regCodeOptional) {
        // Captured before any callback runs, because the signIn in onComplete overwrites flowState
        // with SignIn, and moveToFinal needs the original mode to decide on point of sale.
        // Example: after a sign-up, storedFlowState is SigningUp while the field reads SignIn when
        // onSuccess fires.
        final FlowState storedFlowState = flowState;
        // The request runs on the IO scheduler with results on the main thread. The spinner
        // appears on subscription, and each callback path hides it.
        addToDisposableBag(signUpOrResubscribeCompletable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        uiRouter.showLoadingSpinner(Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.posting_data));
                    }
                })
                .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        // After the server accepts the sign-up or subscription, the user is signed
                        // in again before the final screen; this inner subscription also goes into
                        // the caller's bag.
                        addToDisposableBag(
                                signIn()
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnEvent(new BiConsumer<User, Throwable>() {
                                            @Override
                                            public void accept(User user, Throwable throwable) throws Exception {
                                                uiRouter.hideLoadingSpinner();
                                            }
                                        })
                                        .subscribeWith(
                                                new BriteraErrorAwareDisposableSingleObserver<User>() {
                                                    @Override
                                                    public void onSuccess(@NonNull User user) {
                                                        uiRouter.hideLoadingSpinner();
                                                        moveToFinal(subscriptionPlanOptional, regCodeOptional, storedFlowState);
                                                    }

                                                    @Override
                                                    public void onBriteraError(@NonNull BriteraApiException briteraApiException) {
                                                        uiRouter.hideLoadingSpinner();
                                                        // SdkUserWasNotCreated shows the localized billing
                                                        // message and other API errors show the exception
                                                        // message; only ExpiredSdkUserToken also ends the
                                                        // flow, otherwise the user stays on the current
                                                        // screen.
                                                        if (BriteraApiRubyV3Exception.isOfErrorCode(briteraApiException, BriteraErrorCode.SdkUserWasNotCreated)) {
                                                            uiRouter.showToast(
                                                                    languageManager.getLocalizedString(R.string.invalid_billing_information));
                                                        } else {
                                                            uiRouter.showToast(briteraApiException.getMessage());
                                                        }

                                                        if (BriteraApiRubyV3Exception.isOfErrorCode(briteraApiException, BriteraErrorCode.ExpiredSdkUserToken)) {
                                                            fail(briteraApiException);
                                                        }
                                                    }

                                                    @Override
                                                    public void onUnknownError(@NonNull Throwable unknownError) {
                                                        uiRouter.hideLoadingSpinner();
                                                        uiRouter.showToast(unknownError.getMessage());
                                                    }
                                                }
                                        )
                        );
                    }

                    @Override
                    public void onBriteraError(@NonNull BriteraApiException e) {
                        uiRouter.hideLoadingSpinner();
                        // Same mapping as after the re-sign-in: SdkUserWasNotCreated becomes the
                        // localized billing toast, and only ExpiredSdkUserToken ends the flow with
                        // an error.
                        if (BriteraApiRubyV3Exception.isOfErrorCode(e, BriteraErrorCode.SdkUserWasNotCreated)) {
                            uiRouter.showToast(
                                    languageManager.getLocalizedString(R.string.invalid_billing_information));
                        } else {
                            uiRouter.showToast(e.getMessage());
                        }

                        if (BriteraApiRubyV3Exception.isOfErrorCode(e, BriteraErrorCode.ExpiredSdkUserToken)) {
                            fail(e);
                        }
                    }

                    @Override
                    public void onUnknownError(@NonNull Throwable unknownError) {
                        uiRouter.hideLoadingSpinner();
                        uiRouter.showToast(unknownError.getMessage());
                    }
                }));
    }

    /**
     * The composite belongs to the caller, so disposing it cancels the sign-in, sign-up and
     * resubscribe requests started here.
     */
    private void addToDisposableBag(Disposable disposable) {
        this.rxSubscriptionsAccumulator.add(disposable);
    }

    /**
     * Events are sent only in SigningUp mode, so the same screens opened through subscribe report
     * nothing.
     */
    private void reportAnalyticsEvent(BriteraAnalyticsEvent event) {
        if (flowState == FlowState.SigningUp) {
            analyticsManager.reportEvent(event);
        }
    }

    /**
     * Shows the offline toast when the network status manager reports offline, and returns true in
     * that case.
     */
    private boolean isOfflineWithWarning() {
        if (!sdk.getNetworkStatusManager().isOnline()) {
            uiRouter.showToast(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
        }
        return !sdk.getNetworkStatusManager().isOnline();
    }

    /**
     * In SignIn and None modes, finishFlow sends nothing and reportAnalyticsEvent stays silent.
     */
    private enum FlowState {
        SigningUp, Subscribing, SignIn, None
    }
}
