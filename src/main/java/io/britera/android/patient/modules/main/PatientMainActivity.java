/*
 * Hosts the patient app's single-activity navigation. It builds its collaborators from the
 * application object, restores the user session with a push-registration token, and shows the home
 * screen once creation finishes. Home-screen button presses go through a delegate to the dialer.
 * The dialer's own delegate resets navigation to a fresh home screen when a call ends and sends
 * expired memberships to the subscription flow. Lifecycle callbacks pair up work on the shared
 * HTTP client and the update coordinator. Three auth-related API error codes, or an AuthException
 * during session restore, sign the user out to the login screen.
 */
package io.britera.android.patient.modules.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.Log;

import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.rx.BriteraErrorAwareDisposableCompletableObserver;
import com.nortadex.britera.framework.core.func.Action;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.AuthException;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.ColorizedNavigationBar;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.wealthfront.magellan.ActionBarConfig;
import com.wealthfront.magellan.HistoryRewriter;
import com.wealthfront.magellan.Navigator;
import com.wealthfront.magellan.Screen;
import com.wealthfront.magellan.support.SingleActivity;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.analytics.Analytics;
import io.britera.android.patient.analytics.AnalyticsKit;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.modules.home.PatientHomeScreen;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.registration.PatientSubscriptionActivity;
import io.britera.android.patient.modules.registration.PatientUserRegistrationActivity;
import io.britera.android.patient.services.GcmRegistrationManager;
import io.britera.android.patient.ui.widget.HomeScreenButtonsContainer;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableCompletableObserver;

import java.util.Deque;

import org.apache.commons.lang3.StringUtils;

public final class PatientMainActivity extends SingleActivity implements ColorizedNavigationBar {

    /**
     * Extra read by onNewIntent; a non-empty value is opened as a URI with a view intent.
     */
    public static final String INTENT_URL_KEY = "intent_url";

    public static final String TAG = PatientMainActivity.class.getCanonicalName();

    /**
     * Starts the activity with a plain intent that carries no extras.
     */
    public static void start(final Context context) {
        context.startActivity(new Intent(context, PatientMainActivity.class));
    }

    /**
     * Reuses the navigator held by the shared UIRouter instance, which is the same object stored
     * in uiRouter, so screens it navigates to are shown by this activity.
     */
    @Override
    protected Navigator createNavigator() {
        return UIRouter.Instance.getNavigator();
    }

    private AppUpdateCoordinator appUpdateCoordinator;
    private SlidingMenuConfigurator slidingMenuConfigurator;
    private AvDialer avDialer;
    private LanguageManager languageManager;
    private BriteraHttpClient briteraHttpClient;
    private PatientUserSession userSession;
    private ToolbarConfigurator toolbarConfigurator;
    private UIRouter uiRouter;
    private GcmRegistrationManager gcmRegistrationManager;

    /**
     * Attached to the HTTP client only between onStart and onStop. A malformed or expired token,
     * an invalid authenticity token, or an unknown user all count as lost authentication and sign
     * out without a toast; any other API error is ignored here.
     */
    private final BriteraHttpClient.ErrorResponseHandler globalApiErrorsCatcher = new BriteraHttpClient.ErrorResponseHandler() {
        @Override
        public void onBriteraError(final BriteraApiException briteraError) {
            boolean authExpired = BriteraApiRubyV3Exception.isOfErrorCode(
                    briteraError, BriteraErrorCode.AuthTokenMalformedOrExpired)
                    || BriteraApiRubyV3Exception.isOfErrorCode(
                    briteraError, BriteraErrorCode.InvalidAuthenticityToken)
                    || BriteraApiRubyV3Exception.isOfErrorCode(
                    briteraError, BriteraErrorCode.UserNotFound);

            if (authExpired) {
                signOutOnExpiredApiToken();
            }
        }
    };
    /**
     * Created in obtainDependencies and handed to AvDialer, so the session-restore subscription
     * and anything the dialer adds to it are all disposed together in onDestroy.
     */
    private CompositeDisposable rxSubscriptionsAccumulator;
    private final PatientHomeScreen.Delegate homeScreenDelegate = new PatientHomeScreen.Delegate() {
        @Override
        public void onCallButtonClicked(final HomeScreenButtonsContainer.CallButton callButton) {
            final User.ProviderRole role = callButton.getRole();

            // Nurse uses the nurse line. Diet and Lact always place a video call in the current
            // language. Role types not listed here dial the role's phone, if it has one.
            switch (role.getUserRoleType()) {
                case Nurse:
                    avDialer.initiateNurseLineCall();
                    break;
                case Diet:
                    avDialer.initiateVideoCall(role, languageManager.getCurrentLanguage());
                    break;
                case Lact:
                    avDialer.initiateVideoCall(role, languageManager.getCurrentLanguage());
                    break;
                case Custom:
                    // A Custom role dials a phone line only when its line type is exactly
                    // "phone-number"; any other value, or none, falls back to a video call.
                    if ("phone-number".equals(role.getLineType())) {
                        avDialer.initiatePhoneLineCall(role, languageManager.getCurrentLanguage());
                    } else {
                        avDialer.initiateVideoCall(role, languageManager.getCurrentLanguage());
                    }
                    break;
                default:
                    // Other role types fall back on the button's position, with order treated as
                    // one-based: the button with order 3 reads the provider role at index 2 of the
                    // signed-in user's list.
                    handleCustomizedCall(callButton.getOrder() - 1);
                    break;
            }
        }

        // Opens the system dialer prefilled with the role's number rather than placing the call; a
        // null or empty number makes the press do nothing.
        private void handleCustomizedCall(int roleNumber){
            User user = PatientApp.getInstance().getUserSession().getUser().get();
            User.ProviderRole role = user.getProviderRoles().get(roleNumber);
            if(StringUtils.isNotEmpty(role.getPhoneNumber())){
                Uri number = Uri.parse("tel:" + role.getPhoneNumber());
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        }

        @Override
        public void onMenuClicked() {
            slidingMenuConfigurator.toggleAnimated();
        }

        @Override
        public void onCreateAccountButtonClicked() {
            PatientUserRegistrationActivity.start(PatientMainActivity.this);
        }
    };
    /**
     * Reacts to call outcomes reported by AvDialer. Only the video-call callbacks touch the
     * sliding menu, disabling it at start and re-enabling it on completion; every completion
     * callback resets navigation to a fresh home screen.
     */
    private final AvDialerDelegate avDialerDelegate = new AvDialerDelegate() {
        @Override
        public void onVideoCallStarted() {
            slidingMenuConfigurator.enableSlidingMenu(false);
        }

        @Override
        public void onVideoCallCompleted(final Optional<? extends Throwable> error) {
            slidingMenuConfigurator.enableSlidingMenu(true);
            restoreHomeScreen();
            // Only a Ruby V3 API error carrying either membership-expired code shows the alert,
            // whose action opens the subscription screen; an absent error or any other failure
            // just leaves the user on the home screen.
            final Optional<BriteraApiRubyV3Exception> rubyV3Error = error.toType(BriteraApiRubyV3Exception.class);
            if (rubyV3Error.isPresent() && (
                    rubyV3Error.get().isErrorCode(BriteraErrorCode.MembershipExpired)
                            || rubyV3Error.get().isErrorCode(BriteraErrorCode.MembershipExpiredSLS2))) {

                uiRouter.showErrorAlert(getString(R.string.membership_expired_message),
                        new Action() {
                            @Override
                            public void run() {
                                PatientSubscriptionActivity.start(PatientMainActivity.this);
                            }
                        });
            }
        }

        @Override
        public void onNurswiseCallFinished(final Optional<? extends Throwable> error) {
            restoreHomeScreen();
            // Same membership check as for video calls, but the subscription screen opens at once
            // with no alert.
            final Optional<BriteraApiRubyV3Exception> rubyV3Error = error.toType(BriteraApiRubyV3Exception.class);
            if (rubyV3Error.isPresent() && (
                    rubyV3Error.get().isErrorCode(BriteraErrorCode.MembershipExpired)
                            || rubyV3Error.get().isErrorCode(BriteraErrorCode.MembershipExpiredSLS2))) {
                PatientSubscriptionActivity.start(PatientMainActivity.this);
            }
        }

        @Override
        public void onCustomPhoneLineCompleted(Optional<? extends Throwable> error) {
            restoreHomeScreen();
        }

        // Clears the whole back stack before pushing a new home screen, so back navigation cannot
        // return to screens shown during the call.
        private void restoreHomeScreen() {
            uiRouter.navigate(new HistoryRewriter() {
                @Override
                public void rewriteHistory(final Deque<Screen> navigationHistory) {
                    navigationHistory.clear();
                    navigationHistory.push(new
                            PatientHomeScreen(userSession, languageManager, homeScreenDelegate));
                }
            });
        }
    };
    private Analytics analytics;

    /**
     * Must run first in onCreate, because every later step reads fields set here. AvDialer and
     * SlidingMenuConfigurator receive the same session, router and composite disposable that this
     * activity uses.
     */
    private void obtainDependencies() {
        rxSubscriptionsAccumulator = new CompositeDisposable();

        final PatientApp patientApp = PatientApp.getInstance();
        uiRouter = UIRouter.Instance;
        briteraHttpClient = patientApp.getHttpClient();
        appUpdateCoordinator = new AppUpdateCoordinator(
                this, uiRouter, patientApp.getAppUpdateChecker());
        userSession = patientApp.getUserSession();
        avDialer = new AvDialer(
                patientApp, this, uiRouter, rxSubscriptionsAccumulator, avDialerDelegate);
        languageManager = patientApp.getLanguageManager();
        slidingMenuConfigurator = new SlidingMenuConfigurator(
                this, languageManager, uiRouter, patientApp.getHttpClient(),
                patientApp.getLogFilesUploader(), userSession);
        analytics = PatientApp.getAnalytics();
        gcmRegistrationManager = PatientApp.getInstance().getGcmRegistrationManager();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        obtainDependencies();
        setContentView(R.layout.patient_main);
        // Runs asynchronously; onPostCreate shows the home screen without waiting for the session
        // to be restored.
        restoreUserSession();
        toolbarConfigurator = new ToolbarConfigurator(this);
        slidingMenuConfigurator.configure();
        analytics.reportScreenOpened(AnalyticsKit.ScreenType.Home);
    }

    private void restoreUserSession() {
        // Registers for push messages first, then restores the session with the returned token;
        // flatMapCompletable means the restore only starts once a token is emitted. Results are
        // observed on the main thread because the handlers show toasts and start activities.
        rxSubscriptionsAccumulator.add(gcmRegistrationManager.registerAppToGcmRx(getApplicationContext())
                .flatMapCompletable(new Function<Token, Completable>() {
                    @Override
                    public Completable apply(Token token)
                            throws Exception {
                        return userSession.restoreSession(Optional.of(token));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new BriteraErrorAwareDisposableCompletableObserver() {
                    @Override
                    public void onBriteraError(BriteraApiException e) {
                        uiRouter.showToast(e.getMessage());
                    }

                    // Only an AuthException signs out, with its message shown after the login
                    // screen opens; other unknown errors are dropped.
                    @Override
                    public void onUnknownError(Throwable e) {
                        if(e instanceof AuthException){
                            signOut(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Only a non-null, non-empty URL extra is acted on; it is handed to whichever app handles
        // ACTION_VIEW for that URI.
        final String url = intent.getStringExtra(INTENT_URL_KEY);
        if (url == null || url.isEmpty()) {
            return;
        }

        final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(Uri.parse(url));
        startActivity(viewIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        avDialer.onStart();
        // The handler is attached before queued requests are replayed, so auth errors from those
        // replays also trigger sign-out.
        briteraHttpClient.addGlobalErrorResponseHandler(globalApiErrorsCatcher);
        Log.d(TAG, "onStart: briteraHttpClient.processQueuedRequests()");
        briteraHttpClient.processQueuedRequests();
        analytics.reportPatientSessionStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the handler here means failures from this point on no longer sign out. Pending
        // requests are persisted, and the next onStart processes queued requests again.
        briteraHttpClient.removeGlobalErrorResponseHandler(globalApiErrorsCatcher);
        briteraHttpClient.persistPendingRequests();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopListeningForAppUpdates in onPause. An explicit check runs only when the
        // home screen is on top, the same rule onNavigate uses.
        appUpdateCoordinator.startListeningForAppUpdates();

        if (uiRouter.isCurrentScreenOfType(PatientHomeScreen.class)) {
            appUpdateCoordinator.checkAppForUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appUpdateCoordinator.stopListeningForAppUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rxSubscriptionsAccumulator.dispose();
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Replaces rather than pushes, so the home screen becomes the starting screen after each
        // creation.
        uiRouter.replaceNow(new PatientHomeScreen(userSession, languageManager, homeScreenDelegate));
    }

    @Override
    public void onNavigate(final ActionBarConfig actionBarConfig) {
        // The toolbar follows the current screen's own toolbar config; the ActionBarConfig
        // argument is not read. Arriving at the home screen also triggers an update check.
        toolbarConfigurator.updateToolbar(uiRouter.getCurrentScreen().getToolbarConfig());
        if (uiRouter.isCurrentScreenOfType(PatientHomeScreen.class)) {
            appUpdateCoordinator.checkAppForUpdates();
        }
    }

    @Override
    public void setStatusBarColor(final Color color) {
        toolbarConfigurator.setStatusBarColor(color);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sliding menu and stops there; otherwise the content is shown
        // and normal back navigation runs.
        if (slidingMenuConfigurator.isMenuShowing()) {
            slidingMenuConfigurator.toggleAnimated();
        } else {
            slidingMenuConfigurator.showContent();
            super.onBackPressed();
        }
    }

    private void signOut(final String errorMsg) {
        // Both outcomes do the same work. Whether sign-out completes or fails, the menu's sign-out
        // item is refreshed, the login screen opens, this activity finishes, and a non-null
        // message is shown as a toast.
        userSession.signOut()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        slidingMenuConfigurator.updateSignOutMenuItemVisibility();
                        PatientLoginActivity.start(PatientMainActivity.this);
                        finish();

                        if (errorMsg != null) {
                            uiRouter.showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        slidingMenuConfigurator.updateSignOutMenuItemVisibility();
                        PatientLoginActivity.start(PatientMainActivity.this);
                        finish();

                        if (errorMsg != null) {
                            uiRouter.showToast(errorMsg);
                        }
                    }
                });
    }

    private void signOutOnExpiredApiToken() {
        // Passes null so no toast is shown after the forced sign-out.
        signOut(null);
    }
}
