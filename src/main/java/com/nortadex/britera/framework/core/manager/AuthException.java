package com.nortadex.britera.framework.core.manager;

/**
 * Sign-in failed or is no longer valid; the message is meant for the user.
 */
public class AuthException extends Exception {

    public AuthException(final String message) {
        super(message);
    }
}
