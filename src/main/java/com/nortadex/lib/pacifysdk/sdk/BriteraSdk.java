package com.nortadex.lib.pacifysdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraUserData;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.manager.analytics.AnalyticsManager;
import com.nortadex.lib.pacifysdk.sdk.ui.SdkMainActivity;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.Environment;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observers.DisposableCompletableObserver;

/**
 * The main class of the SDK.
 * The method {@link #call(Context, TokensInfo, Coupon, BriteraUserData, BriteraSdkSettings, BriteraDelegate)}
 * is the entry point that starts the SDK.
 */
public final class BriteraSdk {
    /**
     * Blocks instantiation, including through reflection; the class is used only through its
     * static members.
     */
    private BriteraSdk() {
        throw new AssertionError("No instances.");
    }

    /**
     * Shared by every call; it is true from just before the SDK Activity opens until finishCall
     * runs.
     */
    private static boolean isRunning;
    /**
     * Each call replaces this with a new bag. dispose() acts only on the bag from the latest call.
     */
    private static CompositeDisposable disposableBag;

    /**
     * Guarded so an already disposed bag is not disposed again. It also tears down the Sdk
     * singleton.
     */
    private static void dispose() {
        if (disposableBag != null && !disposableBag.isDisposed()) {
            disposableBag.dispose();
        }
        Sdk.getInstance().dispose();
    }

    /**
     * DO NOT USE THIS METHOD UNLESS YOU HAVE TO!
     * @return true if current SDK instance is running
     */
    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Call to this method will initialize and start SDK Activity.
     *
     * @param activityContext  Activity Context
     * @param tokensInfo       tokensInfo
     * @param coupon           coupon
     * @param briteraUserData   briteraUserData
     * @param briteraSdkSettings briteraEnvironment: must not be Environment.Dev or Environment.Testing.
     * @param briteraDelegate   briteraDelegate
     */
    public static void call(Context activityContext, final TokensInfo tokensInfo, Coupon coupon,
                            BriteraUserData briteraUserData, final BriteraSdkSettings briteraSdkSettings,
                            final BriteraDelegate briteraDelegate) {
        // Pre-condition checks
        Preconditions.checkNotNull(activityContext, "You have to pass NOT NULL context.");
        Preconditions.checkNotNull(tokensInfo, "You have to pass NOT NULL tokensInfo.");
        Preconditions.checkNotNull(coupon, "You have to pass NOT NULL coupon.");
        Preconditions.checkNotNull(briteraUserData, "You have to pass NOT NULL briteraUserData.");
        Preconditions.checkNotNull(briteraSdkSettings, "You have to pass NOT NULL briteraSdkSettings.");
        Preconditions.checkNotNull(briteraDelegate, "You have to pass NOT NULL briteraDelegate.");

        // Init environment and set the constant
        Environment environment = briteraSdkSettings.getBriteraEnvironment().getEnvironment();
        String delegateClassName = briteraDelegate.getClass().getCanonicalName();
        // Dev and Testing are accepted only when the delegate's class has the sample Activity's
        // exact canonical name. Any other delegate gets an exception before any state changes.
        if ((environment.equals(Environment.Dev) || environment.equals(Environment.Testing))
                && !delegateClassName.equals("com.nortadex.pacifysdk.sample.SdkSampleActivity")) {
            throw new IllegalArgumentException("Can't use Dev or Testing environment for released SDK!");
        }
        // Set before Sdk.initialize so that initialization and everything after it see this
        // environment, not one left by an earlier call.
        Environment.setCurrent(environment);

        // The same bag goes to Sdk and to the flow coordinator, so one dispose() cancels the whole
        // session. A bag left by an earlier call is disposed first so only one flow runs.
        if (disposableBag != null) {
            disposableBag.dispose();
        }
        disposableBag = new CompositeDisposable();
        final SdkInputData sdkInputData = new SdkInputData(tokensInfo, coupon, briteraUserData, briteraSdkSettings);
        // Passes the application context so the long-lived Sdk does not keep the caller's Activity
        // alive.
        Sdk.initialize(activityContext.getApplicationContext(), sdkInputData, disposableBag);

        // Lifecycle callbacks can only be registered on the Application, so this cast assumes the
        // application context is one.
        final Application app = (Application) activityContext.getApplicationContext();
        final RxActivityLifecycle rxActivityLifecycleEvents = new RxActivityLifecycle();
        // Registered before startActivity so the first Resumed event of SdkMainActivity cannot be
        // missed. The subject does not replay earlier events.
        app.registerActivityLifecycleCallbacks(rxActivityLifecycleEvents);
        isRunning = true;

        // Launch the SDK flow coordinator once the main SDK Activity is resumed
        disposableBag.add(
                rxActivityLifecycleEvents.asObservable()
                        .filter(new Predicate<RxActivityLifecycle.LifecycleEvent>() {
                            @Override
                            public boolean test(RxActivityLifecycle.LifecycleEvent lifecycleEvent) throws Exception {
                                // Activities of the host app also report here. Only a resume of
                                // SdkMainActivity, or a subclass of it, starts the flow.
                                return lifecycleEvent.isActivityOfType(SdkMainActivity.class)
                                        && lifecycleEvent.getEventType() == RxActivityLifecycle.EventType.Resumed;
                            }
                        })
                        .doOnNext(new Consumer<RxActivityLifecycle.LifecycleEvent>() {
                            @Override
                            public void accept(RxActivityLifecycle.LifecycleEvent lifecycleEvent) throws Exception {
                                // Unregisters on the first match. firstElement stops upstream
                                // right after it, so this runs once.
                                app.unregisterActivityLifecycleCallbacks(rxActivityLifecycleEvents);
                            }
                        })
                        .firstElement()
                        .map(new Function<RxActivityLifecycle.LifecycleEvent, Object>() {
                            // The event is dropped here, because only the signal that the Activity
                            // resumed matters downstream.
                            @Override
                            public Object apply(RxActivityLifecycle.LifecycleEvent lifecycleEvent) throws Exception {
                                return new Object();
                            }
                        })
                        .flatMapCompletable(new Function<Object, Completable>() {
                            @Override
                            public Completable apply(Object o) throws Exception {
                                // Set before the coordinator is built so the flow starts in the
                                // requested language.
                                Sdk.getInstance().getLanguageManager().setCurrentLanguage(briteraSdkSettings.getLanguage());
                                return new SdkFlowCoordinator(Sdk.getInstance().getLanguageManager(),
                                        new AnalyticsManager(activityContext), sdkInputData, disposableBag).launch();
                            }
                        })
                        .subscribeWith(new DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                finishCall(Optional.<Throwable>absent(), briteraDelegate);
                            }

                            @Override
                            public void onError(Throwable e) {
                                finishCall(Optional.of(e), briteraDelegate);
                            }
                        }));

        // Open the main Sdk Activity.
        activityContext.startActivity(new Intent(activityContext, SdkMainActivity.class));
    }

    private static void finishCall(Optional<? extends Throwable> throwable, BriteraDelegate briteraDelegate) {

        // Cleared before the delegate is notified, so the delegate sees the SDK as stopped and can
        // start a new call.
        isRunning = false;

        // Releases subscriptions and the Sdk singleton before the UI closes and the delegate runs.
        dispose();

        moveBackToInvokingApp();

        if (throwable.isAbsent()) {
            briteraDelegate.onComplete();
        } else {
            briteraDelegate.onError(throwable.get());
        }
    }

    private static void moveBackToInvokingApp() {
        Activity curActivity = UIRouter.Instance.getCurrentActivity();
        // A null result means there is no current Activity, and nothing is finished.
        if (curActivity != null) {
            curActivity.finish();
        }
    }

    /**
     * Britera delegate. Should be implemented by the user of SDK to listen for
     * the SDK call results.
     */
    public interface BriteraDelegate {
        /**
         * A no-op delegate for callers that ignore the result.
         */
        BriteraDelegate EMPTY = new BriteraDelegate() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable throwable) {
            }
        };

        /**
         * Will be called when SDK call successfully finished
         */
        void onComplete();

        /**
         * Will be called when SDK call finished with error.
         *
         * @param throwable error information
         */
        void onError(Throwable throwable);
    }
}
