/*
 * Holds the signed-in patient: an in-memory Optional user backed by AppPreferences, Auth0 login
 * and token refresh, and the repository calls that load the profile and open a server session.
 * Sign-in and session restore both run through requestNewSession, which fetches the user, attaches
 * the Auth0 data, persists it and then registers the session before emitting an AuthEvent.
 * Sign-out clears memory and storage and emits SignOut. Results are observed on the Android main
 * thread, so state changes and event emission in these chains run there.
 */
package io.britera.android.patient.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.UserSession;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.Auth0Client;
import com.nortadex.britera.framework.core.manager.AuthException;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Auth0Data;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;

import io.britera.android.patient.R;
import io.britera.android.patient.model.entity.GetUserResponse;
import io.britera.android.patient.model.entity.PatientLoginRequest;
import io.britera.android.patient.preferences.AppPreferences;
import io.britera.android.patient.services.AwsMobileClient;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public final class PatientUserSession implements UserSession {

    private static final String TAG = PatientUserSession.class.getCanonicalName();

    @NonNull
    private final PatientUserRepository userRepository;
    @NonNull
    private final Auth0Client auth0Client;
    @NonNull
    private final LanguageManager languageManager;
    @NonNull
    private final PublishSubject<AuthEvent> authPipe = PublishSubject.create();

    private final AppPreferences appPrefs;
    private final Gson gson;

    @NonNull
    private Optional<User> currentUser;

    public PatientUserSession(BriteraHttpClient client,
                              AppPreferences appPrefs,
                              Gson gson,
                              @NonNull Auth0Client auth0Client,
                              @NonNull LanguageManager languageManager) {
        this.appPrefs = appPrefs;
        this.userRepository = new PatientUserRepository(client);
        this.gson = gson;
        // Reads the stored user so a previously signed-in patient is available right after
        // construction.
        this.currentUser = getPersistedUser();
        this.auth0Client = auth0Client;
        this.languageManager = languageManager;
    }

    /**
     * Checks only the in-memory user, whereas hasActiveUser also consults storage through getUser.
     */
    public boolean isLoggedIn() {
        return this.currentUser.isPresent();
    }

    public boolean hasActiveUser() {
        return getUser().isPresent();
    }

    @Override
    @NonNull
    public Optional<User> getUser() {
        // Prefers the cached user; otherwise reads preferences again on each call without caching
        // the result.
        if (this.currentUser.isPresent()) {
            return currentUser;
        }
        return getPersistedUser();
    }

    @NonNull
    private Optional<Token> getAuthUserToken() {
        // Absent when no user is found in memory or storage, or when that user has no token.
        return hasActiveUser() ? getUser().get().getAuthToken() : Optional.<Token>absent();
    }

    private Optional<Auth0Data> getAuthData() {
        return hasActiveUser() ? getUser().get().getAuthData() : Optional.<Auth0Data>absent();
    }

    @Override
    public void updateUser(@NonNull User user) {
        // Users failing isValid are ignored silently, leaving both memory and storage unchanged.
        if (user.isValid()) {
            persistUser(user);
            this.currentUser = Optional.of(user);
        }
    }

    /**
     * Logs in with Auth0 first, then builds the session from the returned auth data, forwarding
     * the request's device token as a present Optional.
     */
    public Single<User> signIn(@NonNull final PatientLoginRequest loginRequest) {
        return auth0Client.login(loginRequest.email, loginRequest.password)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Auth0Data, Single<User>>() {
                    @Override

                    public Single<User> apply(Auth0Data auth0Data) throws Exception {
                        return requestNewSession(auth0Data, Optional.of(loginRequest.gcmDeviceToken), AuthEvent.SignIn);
                    }
                });
    }

    public Completable signOut() {
        // The server call is made only when a token exists; otherwise the chain completes at once
        // so local cleanup still runs.
        return (getAuthUserToken().isPresent() ? userRepository.signOut(getUser().get()) : Completable.complete())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        currentUser = Optional.absent();
                        clearPersistedUser();
                        authPipe.onNext(AuthEvent.SignOut);
                    }
                });
    }

    public Completable resetPassword(String email) {
        return auth0Client.resetPassword(email);
    }

    /*
     * Completes when the session has been restored,
     * fails if credentials are out of date and user should log in again
     */
    public Completable restoreSession(Optional<Token> gcmToken) {
        // Without stored Auth0 data there is nothing to restore with, so the caller gets an
        // AuthException carrying the localized outdated-credentials message.
        if (getAuthData().isAbsent()) {
            return Completable.error(
                    new AuthException(languageManager.getLocalizedString(R.string.outdated_auth)));
        }

        return requestNewSession(getAuthData().get(), gcmToken, AuthEvent.SessionRestored).toCompletable();
    }

    private Single<User> requestNewSession(final Auth0Data authData,
            final Optional<Token> gcmToken, final AuthEvent authEvent) {
        // Read when requestNewSession is called, before the returned Single is subscribed, so the
        // endpoint ID reflects that moment.
        final String pinpointEndpointId = AwsMobileClient.defaultMobileClient()
                .getPinpointManager().getTargetingClient().currentEndpoint().getEndpointId();
        return userRepository.getUser(authData)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<GetUserResponse, Single<User>>() {
                    @Override
                    public Single<User> apply(GetUserResponse getUserResponse) throws Exception {
                        final User user = getUserResponse.getUser();
                        // The profile response carries no Auth0 data, so it is attached here
                        // before persisting, letting later restores and token refreshes find it.
                        user.setAuthData(authData);
                        // The user is stored before the new-session request; if that request
                        // fails, the updated user stays persisted but no event is emitted.
                        updateUser(user);
                        return userRepository.restoreSession(gcmToken, Optional.of(pinpointEndpointId))
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(new Function<Object, Single<User>>() {
                                    @Override
                                    public Single<User> apply(Object response) throws Exception {
                                        // Emitted only after the server accepts the new session;
                                        // the response body itself is ignored.
                                        authPipe.onNext(authEvent);

                                        return Single.just(user);
                                    }
                                });
                    }
                });
    }

    /**
     * Returned as an Observable, so callers can subscribe but are not handed the subject's onNext
     * through this type.
     */
    public Observable<AuthEvent> getAuthEventsPipe() {
        return authPipe;
    }

    public Completable validateEmail(@NonNull final String email) {
        return userRepository.validateEmail(email);
    }

    public void persistUser(@NonNull User user) {
        appPrefs.saveUser(user);
        // Each persist also records that a login has happened at least once, which
        // wasAtLeastOnceLoggedIn reads back.
        appPrefs.saveAtLeastOnceLoggedIn(true);
    }

    public interface PatientUserSessionListener {
        void onStarted();
    }

    public enum AuthEvent {
        SignIn,
        SignOut,
        SessionRestored,
        TokenRefreshed
    }

    @Override
    public Completable refreshAuthTokenIfNeeded() {
        // Passes the current auth data, possibly absent, to Auth0; an absent result means nothing
        // was refreshed, so the stored user is left as is.
        return auth0Client.refreshTokenIfNeeded(getAuthData())
                .doOnSuccess(new Consumer<Optional<Auth0Data>>() {
                    @Override
                    public void accept(Optional<Auth0Data> refreshedAuthData) throws Exception {
                        // update current user
                        if (getUser().isPresent() && refreshedAuthData.isPresent()) {
                            // The same User instance is changed and then stored again through
                            // updateUser, which still requires it to be valid.
                            final User refreshedUser = getUser().get();
                            refreshedUser.setAuthData(refreshedAuthData.get());
                            updateUser(refreshedUser);
                        }
                    }
                })
                .toCompletable();
    }

    public boolean wasAtLeastOnceLoggedIn() {
        return appPrefs.getAtLeastOnceLoggedIn();
    }

    public void clearPersistedUser() {
        // Clears only storage; signOut resets the in-memory user separately.
        appPrefs.clearUser();
    }

    private Optional<User> getPersistedUser() {
        return appPrefs.getUser();
    }
}
