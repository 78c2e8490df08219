/*
 * Adapts SignUpScreenDelegate for screens with no result: the sealed two-argument onNext drops the
 * result and calls the one-argument onNext that subclasses implement.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;

public abstract class NoResultSignUpScreenDelegate<S extends BaseSdkScreen<?>>
        extends SignUpScreenDelegate<S,Object> {

    @Override
    protected final void onNext(S screen, Object result) {
        onNext(screen);
    }

    protected abstract void onNext(S screen);
}
