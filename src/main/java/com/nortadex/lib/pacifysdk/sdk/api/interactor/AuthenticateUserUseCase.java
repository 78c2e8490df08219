/*
 * Authenticates a user by passing the given parameters to the user repository and returning its
 * Single, changed only in which scheduler it subscribes on.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.britera.framework.core.interactor.SingleUseCase;
import com.nortadex.britera.framework.core.model.User;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * User authentication use case.
 */

public final class AuthenticateUserUseCase implements SingleUseCase<AuthenticationParams, User> {

    private SdkUserRepository userRepository;

    public AuthenticateUserUseCase(final SdkUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Single<User> execute(final AuthenticationParams authParams) {
        // subscribeOn moves the subscription, and so the repository's work, onto the IO scheduler
        // instead of the caller's thread.
        return userRepository.authenticate(authParams).subscribeOn(Schedulers.io());
    }
}
