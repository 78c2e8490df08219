/*
 * Builds the app's shared services once, when the process starts, and hands them out through
 * static and instance getters. onCreate works in a fixed order: it records the instance, picks the
 * server environment from the build flavour, creates Gson and the preferences, then the language
 * and network managers, the retrying HTTP layer, logging, crash reporting and AWS session
 * tracking, and finally the user session and analytics. Several later steps read objects built by
 * earlier ones. The static getters read the recorded instance, so they throw a
 * NullPointerException if called before onCreate has run.
 */
package io.britera.android.patient;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.StringRes;
import androidx.multidex.MultiDex;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.braze.Braze;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.core.CrashlyticsListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.nortadex.britera.framework.core.PatientEndpoints;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.client.RetriableRxHttpClient;
import com.nortadex.britera.framework.core.api.rest.client.RxHttpClientImpl;
import com.nortadex.britera.framework.core.api.rest.queue.QueuedHttpRequestsProcessor;
import com.nortadex.britera.framework.core.api.storage.SharedPreferencesStorage;
import com.nortadex.britera.framework.core.manager.Auth0Client;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.Color;
import com.nortadex.britera.framework.core.model.Environment;
import com.nortadex.britera.framework.core.model.BriteraAppearance;

import io.fabric.sdk.android.Fabric;
import io.britera.android.patient.analytics.Analytics;
import io.britera.android.patient.analytics.FabricAnalyticsKit;
import io.britera.android.patient.analytics.FirebaseAnalyticsKit;
import io.britera.android.patient.analytics.logs.FileLoggingTimberTree;
import io.britera.android.patient.analytics.logs.LogFilesUploader;
import io.britera.android.patient.managers.PatientLanguageManager;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.preferences.AppPreferences;
import io.britera.android.patient.preferences.PreferencesMigration;
import io.britera.android.patient.preferences.PreferencesMigration2;
import io.britera.android.patient.services.AppUpdateChecker;
import io.britera.android.patient.services.AwsMobileClient;
import io.britera.android.patient.services.GcmRegistrationManager;

import java.util.Arrays;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class PatientApp extends Application {

    /**
     * Key passed to the SharedPreferencesStorage that the first preferences migration reads.
     */
    private static final String SHARED_PREFERENCE_KEY = "PATIENT_SHARED_PREFERENCE_KEY";

    public static final String TAG = PatientApp.class.getCanonicalName();

    /**
     * Set at the start of onCreate and never cleared; every static getter dereferences it.
     */
    private static PatientApp instance;

    private PatientUserSession userSession;
    private BriteraHttpClient httpClient;
    private Gson gson;
    private AppPreferences appPrefs;
    private Analytics analytics;
    private AbstractApplicationLifeCycleHelper applicationLifeCycleHelper;
    private LogFilesUploader logFilesUploader;
    private NetworkStatusManager networkStatusManager;
    private LanguageManager languageManager;
    private GcmRegistrationManager gcmRegistrationManager;
    private AppUpdateChecker appUpdateChecker;
    private PreferencesMigration preferencesMigration;
    private PreferencesMigration2 preferencesMigration2;

    private Auth0Client auth0Client;

    public static PatientApp getInstance() {
        return instance;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getInstance());
    }

    public static AppPreferences getAppPrefs() {
        return instance.appPrefs;
    }

    public PreferencesMigration getPreferencesMigration() {
        return preferencesMigration;
    }

    public PreferencesMigration2 getPreferencesMigration2() {
        return preferencesMigration2;
    }

    public static Analytics getAnalytics() {
        return instance.analytics;
    }

    /**
     * Builds a new appearance on each call, so the colours and logo are resolved against the
     * current resources every time.
     */
    public static BriteraAppearance getScreenAppearance() {
        return new BriteraAppearance(
                Color.WHITE,
                Color.BLACK,
                Color.WHITE,
                Color.ofResId(getInstance(), R.color.britera_purple_color),
                Color.WHITE,
                Color.ofResId(getInstance(), R.color.britera_purple_color),
                ContextCompat.getDrawable(getInstance(), R.drawable.britera_logo)
        );
    }

    /**
     * Holds the last toast shown, so a new message replaces the old one instead of queueing behind
     * it.
     */
    private static Toast toast = null;

    public static void showToast(@StringRes int resId) {
        showToast(getInstance().getString(resId));
    }

    /**
     * Cancels any visible toast before showing the new one, so at most one toast from these
     * helpers is on screen.
     */
    public static void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(getInstance(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support here because this runs before onCreate, when other classes are
        // first loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, because setupStorages and later steps reach the context through
        // getInstance().
        instance = this;

        Environment.setCurrent(getEnvironmentByAppFlavour());

        gson = new Gson();

        // Needs gson from the step above; the language manager and the GCM manager below read the
        // preferences it creates.
        setupStorages();

        languageManager = new PatientLanguageManager(this, appPrefs);

        networkStatusManager = new NetworkStatusManager(
                this,
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)
        );

        gcmRegistrationManager = new GcmRegistrationManager(networkStatusManager, getAppPrefs(), LocalBroadcastManager.getInstance(this));

        // Needs the network manager, Gson and preferences; the HTTP client it builds is used by
        // the logging uploader, the user session and the update checker.
        setupRestApiLayer();

        // Runs before setupFabric, so the log uploader already exists when the crash listener asks
        // for it.
        setupLogging();

        setupFabric();

        setupAWS();

        auth0Client = new Auth0Client(networkStatusManager, languageManager);

        userSession = new PatientUserSession(getHttpClient(), getAppPrefs(), getGson(), auth0Client, languageManager);

        appUpdateChecker = new AppUpdateChecker(getHttpClient());

        // Links the session back to the HTTP client, which could not take it when it was built
        // because the session itself needs that client.
        httpClient.setUserSession(userSession);

        setupAnalytics(userSession);

        // Resets the flag on the shared Fabric kit at each start; the background callback in
        // setupAWS reports through the same instance.
        FabricAnalyticsKit.instance.setUserCalled(false);

        SharedPreferencesStorage storage = new SharedPreferencesStorage(PatientApp.getInstance(), SHARED_PREFERENCE_KEY);
        // Both migrations are only constructed here and exposed through getters. The first needs
        // the user session, so it has to come after the session is created.
        preferencesMigration = new PreferencesMigration(this, storage, userSession);
        preferencesMigration2 = new PreferencesMigration2(this, appPrefs, gson);
    }

    /**
     * Maps the build flavour to a server environment, so the "production" flavour gives
     * Environment.Prod. An unknown flavour throws and stops startup, because no default is chosen.
     */
    private Environment getEnvironmentByAppFlavour() {
        switch (BuildConfig.FLAVOR) {
            case "local":
                return Environment.Local;
            case "development":
                return Environment.Dev;
            case "production":
                return Environment.Prod;
            case "internalTesting":
                return Environment.Testing;
            case "staging":
                return Environment.Staging;
            default:
                throw new IllegalStateException("Unresolved environment for build flavour: <" + BuildConfig.FLAVOR + ">");
        }
    }

    private void setupLogging() {
        // Release builds write logs to files and replace the default uncaught-exception handler so
        // that a crash is logged and the latest log files are uploaded. Other builds log to logcat
        // with the source line number appended to each tag.
        if ("release".equals(BuildConfig.BUILD_TYPE)) {
            Timber.plant(new FileLoggingTimberTree());

            Thread.setDefaultUncaughtExceptionHandler(
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread thread, Throwable throwable) {
                            Timber.e(throwable);
                            // Guards against a crash between the handler being installed and the
                            // uploader being assigned at the end of this method.
                            if (logFilesUploader != null) {
                                logFilesUploader.uploadLatestLogFiles("REPORT");
                            }
                        }
                    });
        } else {
            Timber.plant(new Timber.DebugTree() {
                @Override
                protected String createStackElementTag(StackTraceElement element) {
                    return super.createStackElementTag(element) + ":" + element.getLineNumber();
                }
            });
        }

        logFilesUploader = new LogFilesUploader(getHttpClient());
    }

    private void setupStorages() {
        appPrefs = new AppPreferences(getInstance(), gson);
    }

    private void setupRestApiLayer() {
        // The same timeout value and unit apply to connecting, writing and reading. The local
        // variable hides the field of the same name, which is assigned through this below.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(PatientConstants.REQUEST_TIMEOUT.getValue(), PatientConstants.REQUEST_TIMEOUT.getTimeUnit())
                .writeTimeout(PatientConstants.REQUEST_TIMEOUT.getValue(), PatientConstants.REQUEST_TIMEOUT.getTimeUnit())
                .readTimeout(PatientConstants.REQUEST_TIMEOUT.getValue(), PatientConstants.REQUEST_TIMEOUT.getTimeUnit())
                .build();
        // Wraps the plain Rx client so that requests to the listed endpoint URLs are retried on
        // failure. The queue processor shares the same OkHttp client, Gson, network manager and
        // preferences.
        RetriableRxHttpClient retriableHttpClient = new RetriableRxHttpClient(
                new RxHttpClientImpl(httpClient, networkStatusManager),
                PatientEndpoints.RETRY_REQUESTS_ON_FAIL_FOR_URLS,
                new QueuedHttpRequestsProcessor(httpClient, gson, networkStatusManager, appPrefs),
                networkStatusManager);

        this.httpClient = new BriteraHttpClient(retriableHttpClient, gson);
    }

    private void setupAWS() {
        // Make sure the Mobile client is initialized in an Application scope
        // to ensure it is only initialized once in the lifetime of the application.
        AwsMobileClient.initializeMobileClientIfNecessary(this);

        // The helper is used to detect when the application enters foreground or backgrounds
        applicationLifeCycleHelper = new AbstractApplicationLifeCycleHelper(this) {

            @Override
            protected void applicationEnteredForeground() {
                Log.d(TAG, "App entered foreground");
                // Starts a Pinpoint session each time the helper reports that the app came to the
                // foreground.
                AwsMobileClient.defaultMobileClient().getPinpointManager().getSessionClient().startSession();
            }

            @Override
            protected void applicationEnteredBackground() {
                Log.d(TAG, "App entered background");
                FabricAnalyticsKit.instance.sendAnswerLogNotCalling();

                // On entering the background, the Pinpoint session is stopped and the events it
                // collected are submitted.
                PinpointManager pinpointManager = AwsMobileClient.defaultMobileClient().getPinpointManager();
                pinpointManager.getSessionClient().stopSession();
                pinpointManager.getAnalyticsClient().submitEvents();
            }
        };

    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory " + level);
        // Passes every trim level to the lifecycle helper before the platform's own handling. The
        // helper is created in setupAWS, so this relies on onCreate having run.
        this.applicationLifeCycleHelper.handleOnTrimMemory(level);
        super.onTrimMemory(level);
    }

    private void setupAnalytics(PatientUserSession userSession) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Turns collection on explicitly; the analytics facade below forwards to the Firebase kit
        // only.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);

        analytics = new Analytics(Arrays.asList(
                new FirebaseAnalyticsKit(firebaseAnalytics)
        ));
    }

    private void setupFabric() {
        CrashlyticsCore core = new CrashlyticsCore.Builder()
                .disabled(false)
                .listener(new CrashlyticsListener() {
                    @Override
                    public void crashlyticsDidDetectCrashDuringPreviousExecution() {
                        reportCrash();
                    }
                })
                .build();

        Fabric.with(this,
                new Crashlytics.Builder()
                        .core(core)
                        .build()
        );
    }

    private void reportCrash() {
        // The tag says no user identifier is attached to this upload.
        getLogFilesUploader().uploadLatestLogFiles("CRASH - IDENTIFIER NOT ACCESSIBLE");
    }

    public PatientUserSession getUserSession() {
        return userSession;
    }

    public BriteraHttpClient getHttpClient() {
        return httpClient;
    }

    public Gson getGson() {
        return gson;
    }

    public NetworkStatusManager getNetworkStatusManager() {
        return networkStatusManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public GcmRegistrationManager getGcmRegistrationManager() {
        return gcmRegistrationManager;
    }

    public AppUpdateChecker getAppUpdateChecker() {
        return appUpdateChecker;
    }

    public LogFilesUploader getLogFilesUploader() {
        return logFilesUploader;
    }

    public interface AppState { void onNotificationReceived(); }

    public interface PushRegistration { void onTokenRefreshed(); }

    public boolean isInForeground() {
        // Delegates to the helper created in setupAWS.
        return applicationLifeCycleHelper.isInForeground();
    }

    public static AppState getAppState() {
        // Returns a new callback on each call; it only writes a debug log line.
        return () -> Timber.d("Notification received while the app is in the background");
    }

    /**
     * A refreshed push token is registered again, which stores the new token and hands it on. Run
     * on the main thread, since registering may show a toast and callers run on worker threads.
     */
    public static PushRegistration getPushRegistration() {
        return () -> new Handler(Looper.getMainLooper()).post(() -> instance.gcmRegistrationManager.registerAppToGcm(instance));
    }

    public void syncBrazeUser() {
        // Passes the session user's id to Braze's changeUser only when the session yields a user;
        // with no user, nothing changes.
        userSession.getUser().doOnPresent(user -> Braze.getInstance(this).changeUser(user.getUserId()));
    }
}
