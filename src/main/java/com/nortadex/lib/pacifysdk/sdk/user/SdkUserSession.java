/*
 * Keeps the signed-in user in memory along with a provider list cached for that user. Sign-in runs
 * the authentication use case over SdkUserRepository. A successful sign-in replaces the user
 * through updateUser, which also drops the provider cache so providers fetched for an earlier user
 * are not reused. Token refresh completes at once without any request.
 */
package com.nortadex.lib.pacifysdk.sdk.user;

import com.nortadex.lib.pacifysdk.sdk.api.interactor.AuthenticateUserUseCase;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.britera.framework.core.UserSession;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Provider;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;

import java.util.List;

public final class SdkUserSession implements UserSession {
    private final AuthenticateUserUseCase authenticateUserUseCase;

    private User currentUser;
    /**
     * null means nothing is cached. An empty list still counts as cached for
     * isExistsCachedProviders.
     */
    private List<Provider> cachedProviders;

    public SdkUserSession(SdkUserRepository userRepository) {
        authenticateUserUseCase = new AuthenticateUserUseCase(userRepository);
    }

    @Override
    public Optional<User> getUser() {
        return Optional.fromNullable(currentUser);
    }

    @Override
    public void updateUser(User user) {
        // The cache is cleared on every update, including when the same user or null is passed.
        clearCachedProviders();
        currentUser = user;
    }

    private void clearCachedProviders() {
        cachedProviders = null;
    }

    public void updateCachedProviders(List<Provider> providers) {
        cachedProviders = providers;
    }

    public List<Provider> getCachedProviders() {
        return cachedProviders;
    }

    public boolean isExistsCachedProviders() {
        return cachedProviders != null;
    }

    public Optional<Token> getAuthToken() {
        // Empty when no user is stored or when the stored user has no token.
        return getUser()
                .flatMap(new Function1<User, Optional<Token>>() {
                    @Override
                    public Optional<Token> call(User user) {
                        return user.getAuthToken();
                    }
                });
    }

    public Single<User> signIn(AuthenticationParams params) {
        // observeOn comes before doOnSuccess, so the user is stored on the main thread before
        // subscribers receive it.
        return authenticateUserUseCase.execute(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        updateUser(user);
                    }
                });
    }

    @Override
    public Completable refreshAuthTokenIfNeeded() {
        // Hands the observer an already disposed handle and completes immediately. Nothing is
        // refreshed, and anything chained after it proceeds at once.
        return new Completable() {
            @Override
            protected void subscribeActual(CompletableObserver observer) {
                observer.onSubscribe(Disposables.disposed());
                observer.onComplete();
            }
        };
    }

    public Completable signOut() {
        throw new UnsupportedOperationException("Not implemented feature yet.");
    }
}
