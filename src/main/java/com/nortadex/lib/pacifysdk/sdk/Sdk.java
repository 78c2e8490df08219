package com.nortadex.lib.pacifysdk.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.nortadex.lib.pacifysdk.sdk.entity.BriteraSdkSettings;
import com.nortadex.lib.pacifysdk.sdk.entity.ConsultantType;
import com.nortadex.lib.pacifysdk.sdk.entity.SdkInputData;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserSession;
import com.nortadex.britera.framework.core.SdkEndpoints;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.client.RetriableRxHttpClient;
import com.nortadex.britera.framework.core.api.rest.client.RxHttpClientImpl;
import com.nortadex.britera.framework.core.api.rest.queue.QueuedHttpRequestsProcessor;
import com.nortadex.britera.framework.core.api.storage.AppDataStorage;
import com.nortadex.britera.framework.core.calls.video.VideoCallCoordinator;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.BriteraAppearance;
import com.nortadex.britera.framework.core.model.Currency;

import io.reactivex.disposables.CompositeDisposable;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * The SDK's services for one BriteraSdk.call: settings and tokens from the host, the language
 * manager, network status, the HTTP client with its user session, and the video call coordinator.
 * initialize builds a new set for each call and dispose drops it; getInstance fails in between.
 */
public final class Sdk {

    /**
     * The SDK's own preferences file: the chosen language and the queue of requests to replay.
     */
    private static final String STORAGE_NAME = "britera_sdk_storage";
    /**
     * Corner radius of the provider buttons drawn when the host gives no backgrounds.
     */
    private static final float PROVIDER_BUTTON_CORNER_RADIUS_DP = 8f;

    private static Sdk instance;

    private final SdkInputData sdkInputData;
    private final LanguageManager languageManager;
    private final NetworkStatusManager networkStatusManager;
    private final BriteraHttpClient briteraHttpClient;
    private final SdkUserRepository userRepository;
    private final SdkUserSession sdkUserSession;
    private final VideoCallCoordinator videoCallCoordinator;

    private Sdk(Context appContext, SdkInputData sdkInputData, CompositeDisposable disposableBag) {
        this.sdkInputData = Preconditions.checkNotNull(sdkInputData);
        final Gson gson = new Gson();
        final AppDataStorage storage = new AppDataStorage(appContext, STORAGE_NAME);

        languageManager = new SdkLanguageManager(appContext, storage);
        networkStatusManager = new NetworkStatusManager(
                appContext,
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));

        // Failed call-end and feedback requests are queued and replayed when the device is
        // online again or the SDK comes back to the foreground.
        final OkHttpClient okHttpClient = new OkHttpClient();
        briteraHttpClient = new BriteraHttpClient(
                new RetriableRxHttpClient(
                        new RxHttpClientImpl(okHttpClient, networkStatusManager),
                        SdkEndpoints.RETRY_ON_FAIL_URLS,
                        new QueuedHttpRequestsProcessor(okHttpClient, gson, networkStatusManager, storage),
                        networkStatusManager),
                gson);

        userRepository = new SdkUserRepository(briteraHttpClient);
        sdkUserSession = new SdkUserSession(userRepository);
        // The client reads the session on every request, so it is set before anything is sent.
        briteraHttpClient.setUserSession(sdkUserSession);

        videoCallCoordinator = new VideoCallCoordinator(
                appContext,
                getBriteraAppearance(),
                sdkUserSession,
                languageManager,
                briteraHttpClient,
                networkStatusManager,
                disposableBag);
    }

    /**
     * Replaces any earlier instance.
     */
    public static void initialize(Context appContext, SdkInputData sdkInputData, CompositeDisposable disposableBag) {
        instance = new Sdk(appContext, sdkInputData, disposableBag);
    }

    /**
     * @throws IllegalStateException when no SDK call is running (before initialize or after
     *                               dispose)
     */
    public static Sdk getInstance() {
        Preconditions.checkState(instance != null, "Sdk is not initialized: no BriteraSdk.call is running.");
        return instance;
    }

    /**
     * Ends this instance; getInstance fails until the next initialize.
     */
    public void dispose() {
        if (instance == this) {
            instance = null;
        }
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public NetworkStatusManager getNetworkStatusManager() {
        return networkStatusManager;
    }

    public BriteraHttpClient getBriteraHttpClient() {
        return briteraHttpClient;
    }

    public SdkUserRepository getUserRepository() {
        return userRepository;
    }

    public SdkUserSession getSdkUserSession() {
        return sdkUserSession;
    }

    public VideoCallCoordinator getVideoCallCoordinator() {
        return videoCallCoordinator;
    }

    public BriteraSdkSettings getBriteraSettings() {
        return sdkInputData.getBriteraSettings();
    }

    public BriteraAppearance getBriteraAppearance() {
        return sdkInputData.getBriteraSettings().getBriteraAppearance();
    }

    public TokensInfo getTokensInfo() {
        return sdkInputData.getTokensInfo();
    }

    public Currency getCurrency() {
        return sdkInputData.getBriteraSettings().getCurrency();
    }

    /**
     * The SDK offers lactation consultants: the Home consultant button calls the Lact role.
     */
    public ConsultantType getConsultantType() {
        return ConsultantType.Lact;
    }

    /**
     * Gives each field its own copy of the host's edit text background. Without one the fields
     * keep the background of their layout.
     */
    public void applyEditTextBackground(EditText... editTexts) {
        final Drawable background = getBriteraAppearance().getEditTextBackground();
        if (background == null) {
            return;
        }
        for (EditText editText : editTexts) {
            editText.setBackground(background.getConstantState().newDrawable(editText.getResources()).mutate());
        }
    }

    /**
     * The host's provider button background at that index, copied. When the host gave none for
     * that index, a rounded background in the appearance's button color.
     */
    public void applyProviderButtonBackground(Context context, Button button, int index) {
        final List<Drawable> backgrounds = getBriteraAppearance().getProviderButtonBackgroundList();
        if (backgrounds != null && index < backgrounds.size()) {
            button.setBackground(backgrounds.get(index).getConstantState().newDrawable(context.getResources()).mutate());
            return;
        }
        final GradientDrawable background = new GradientDrawable();
        background.setColor(getBriteraAppearance().getButtonBackgroundColor().toPackedInt());
        background.setCornerRadius(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, PROVIDER_BUTTON_CORNER_RADIUS_DP, context.getResources().getDisplayMetrics()));
        button.setBackground(background);
    }

    /**
     * The SDK screen is visible again: requests queued while it was away are replayed.
     */
    public void onAppInForegroundState() {
        briteraHttpClient.processQueuedRequests();
    }

    /**
     * The SDK screen went away: requests still queued are saved so a later run can replay them.
     */
    public void onAppInBackgroundState() {
        briteraHttpClient.persistPendingRequests();
    }

    /**
     * The languages the SDK is localized in (LanguageManager.SDKSupportedLanguage).
     */
    private static final class SdkLanguageManager extends LanguageManager {

        SdkLanguageManager(Context context, AppDataStorage storage) {
            super(context, storage);
        }

        @Override
        public Set<? extends SupportedLanguage> getSupportedLanguages() {
            return EnumSet.allOf(SDKSupportedLanguage.class);
        }
    }
}
