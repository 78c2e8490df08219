/*
 * Obtains the device's GCM push token and hands it to interested code through listeners, a
 * one-shot Rx Single and app preferences. registerAppToGcm checks the network and Play Services,
 * then starts RegistrationIntentService. That service broadcasts the token locally, and the
 * receiver set up in the constructor saves it and calls notifyRegistrationComplete, which feeds
 * both the listener list and the BehaviorSubject. checkAndRegisterAppToGcm skips the service when
 * a token is already saved. Static helpers classify Play Services availability and show the
 * platform's error dialog when it is missing, outdated or disabled.
 */
package io.britera.android.patient.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.Token;

import io.britera.android.patient.preferences.AppPreferences;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

public final class GcmRegistrationManager {

    public static final String TAG = GcmRegistrationManager.class.getName();

    private final NetworkStatusManager networkMonitor;
    private final AppPreferences appPrefs;
    /**
     * Remembers the latest token, so a subscriber arriving after a notification still receives it.
     */
    private final BehaviorSubject<Token> rxRegistrationPipe;
    private final List<RegistrationListener> listeners;

    public interface RegistrationListener {
        void onGcmRegistrationComplete(Token gcmToken);
    }

    public GcmRegistrationManager(final NetworkStatusManager networkMonitor, AppPreferences appPrefs, LocalBroadcastManager localBroadcastManager) {
        this.networkMonitor = networkMonitor;
        this.appPrefs = appPrefs;
        rxRegistrationPipe = BehaviorSubject.create();
        listeners = new ArrayList<>();
        // The receiver lives as long as this manager and reacts to every local broadcast with this
        // action, including ones not started through this instance.
        localBroadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (RegistrationIntentService.REGISTRATION_COMPLETE.equals(intent.getAction())) {
                    String gcmToken = intent.getExtras().getString(RegistrationIntentService.GCM_TOKEN, null);
                    // A broadcast without a token extra is ignored, so nothing is saved and no one
                    // is notified.
                    if (gcmToken != null) {
                        Token token = new Token(gcmToken);
                        storeGcmToken(token);
                        notifyRegistrationComplete(token);
                    }
                }
            }
        }, new IntentFilter(RegistrationIntentService.REGISTRATION_COMPLETE));
    }

    private void storeGcmToken(Token token) {
        appPrefs.saveGCMToken(token.toString());
    }

    /**
     * Reads the stored string on each call and wraps it in a new Token; the result is absent when
     * nothing has been saved.
     */
    public Optional<Token> getGcmToken() {
        return appPrefs.getGCMToken().map(new Function1<String, Token>() {
            @Override
            public Token call(String gcmTokenString) {
                return new Token(gcmTokenString);
            }
        });
    }

    public Optional<String> getGcmTokenAsString() {
        return getGcmToken().map(new Function1<Token, String>() {
            @Override
            public String call(Token gcmToken) {
                return gcmToken.toString();
            }
        });
    }

    public boolean hasGcmToken() {
        return getGcmToken().isPresent();
    }

    private void notifyRegistrationComplete(Token gcmToken) {
        // Iterates over a copy so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        List<RegistrationListener> copiedListeners = new ArrayList<>(listeners);
        for (RegistrationListener listener : copiedListeners) {
            listener.onGcmRegistrationComplete(gcmToken);
        }
        // Listeners are called before the subject emits, so Rx subscribers see the token last.
        rxRegistrationPipe.onNext(gcmToken);
    }

    public void addRegistrationListener(RegistrationListener listener) {
        listeners.add(listener);
    }

    public void removeRegistrationListener(RegistrationListener listener) {
        listeners.remove(listener);
    }

    public void registerAppToGcm(Context context) {
        // When offline, this shows a toast and returns without registering. A pending
        // registerAppToGcmRx Single then keeps waiting unless the subject already holds a token.
        if (networkMonitor.isOffline()) {
            Toast.makeText(context, "You must be connected to the Internet to continue.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the Available state starts registration. Unavailable and Undefined return silently
        // here, leaving the dialog to checkForPlayServices.
        if (getPlayServicesAvailabilityStatus(context).isAvailable()) {
            // Start IntentService to register this application with GCM.
            startRegisterAppWithGcm(context.getApplicationContext());
        }
    }

    /**
     * Checks if there already a token in the local storage, then just provides it via registration listeners.
     * Otherwise it will start intent service for getting gcm token.
     *
     * @param context
     */
    public void checkAndRegisterAppToGcm(Context context) {
        if (hasGcmToken()) {
            // A saved token is replayed to listeners and the subject as if registration had just
            // finished, with no network call.
            notifyRegistrationComplete(getGcmToken().get());
        } else {
            registerAppToGcm(context);
        }
    }

    /**
     * Registration starts before the subscription, which loses nothing because the BehaviorSubject
     * keeps the token. firstOrError takes the token already held, if any, or else the next one
     * emitted. The subject is never completed, so the Single only ends with a token.
     */
    public Single<Token> registerAppToGcmRx(Context context) {
        registerAppToGcm(context);

        return rxRegistrationPipe
                .subscribeOn(Schedulers.io())
                .firstOrError();
    }

    private void startRegisterAppWithGcm(Context context) {
        // Start IntentService to register this application with GCM.
        Intent intent = new Intent(context, RegistrationIntentService.class);
        context.startService(intent);
    }

    public static void checkForPlayServices(Activity activity) {
        PlayServicesAvailabilityStatus playServicesStatus = getPlayServicesAvailabilityStatus(activity.getApplicationContext());

        if (playServicesStatus.isUnavailable()) {
            // The last argument is the request code that the dialog's result is delivered with.
            GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesStatus.getCheckStatusInt(), 1).show();
        }
    }

    public static PlayServicesAvailabilityStatus getPlayServicesAvailabilityStatus(Context context) {
        int check = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return new PlayServicesAvailabilityStatus(check);
    }

    public static class PlayServicesAvailabilityStatus {

        private final int checkStatusInt;
        private final Availability playServicesAvailability;

        PlayServicesAvailabilityStatus(int checkStatus) {
            this.checkStatusInt = checkStatus;
            this.playServicesAvailability = getAvailabilityStatus(checkStatus);
        }

        /**
         * SUCCESS maps to Available, and SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED and
         * SERVICE_DISABLED map to Unavailable. Any other code maps to Undefined.
         */
        private Availability getAvailabilityStatus(int checkStatus) {
            boolean isPlayServicesUnavailable = ConnectionResult.SERVICE_MISSING == checkStatus
                    || ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == checkStatus
                    || ConnectionResult.SERVICE_DISABLED == checkStatus;
            if (ConnectionResult.SUCCESS == checkStatus) {
                return Availability.Available;
            } else if (isPlayServicesUnavailable) {
                return Availability.Unavailable;
            } else {
                return Availability.Undefined;
            }
        }

        public boolean isAvailable() {
            return Availability.Available == playServicesAvailability;
        }

        public boolean isUnavailable() {
            return Availability.Unavailable == playServicesAvailability;
        }

        public boolean isUndefined() {
            return Availability.Undefined == playServicesAvailability;
        }

        public int getCheckStatusInt() {
            return checkStatusInt;
        }

        enum Availability {
            Available,
            Unavailable,
            Undefined
        }
    }
}
