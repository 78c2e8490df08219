/*
 * Validates an email address by passing it to the user repository and running the returned
 * Completable's subscription on the IO scheduler, with no checks of its own.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.user.SdkUserRepository;
import com.nortadex.britera.framework.core.interactor.CompletableUseCase;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public final class ValidateEmailUseCase implements CompletableUseCase<String> {

    private final SdkUserRepository userRepository;

    public ValidateEmailUseCase(final SdkUserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Completable execute(final String email) {
        return userRepository
                .validateEmail(email)
                .subscribeOn(Schedulers.io());
    }
}
