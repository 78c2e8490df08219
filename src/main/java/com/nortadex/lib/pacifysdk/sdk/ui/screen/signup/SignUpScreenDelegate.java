package com.nortadex.lib.pacifysdk.sdk.ui.screen.signup;

import com.nortadex.lib.pacifysdk.sdk.ui.screen.BaseSdkScreen;

/**
 * Receives a screen's navigation events. Only onNext must be implemented. By default errors are
 * ignored and Back is left unhandled.
 */
public abstract class SignUpScreenDelegate<S extends BaseSdkScreen<?>, E> {

    protected abstract void onNext(S screen, E nextScreenInputEntry);

    /**
     * Called, when happened error on Screen.
     *
     * @param screen elicitor error
     * @param error  occured Exception
     */
    protected void onError(S screen, Throwable error) {

    }

    /**
     * Called, when user press «Back» button
     *
     * @param screen current Screen
     * @return {@code true} if Delegate already handled this event.
     */
    protected boolean onBack(S screen) {
        // False lets the caller apply its default Back handling.
        return false;
    }

}
