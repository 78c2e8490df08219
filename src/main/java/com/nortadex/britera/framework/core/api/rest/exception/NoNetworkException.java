package com.nortadex.britera.framework.core.api.rest.exception;

import okhttp3.Request;

/**
 * Keeps the failed request for handlers to read through getRequest. It is not a
 * BriteraApiException, so isBriteraError returns false for it.
 */
public final class NoNetworkException extends RestApiException {

    public NoNetworkException(final Request request, final String message) {
        super(request, message);
    }

    public NoNetworkException(final Request request, final String message, final Throwable cause) {
        super(request, message, cause);
    }

    public NoNetworkException(final Request request, final Throwable cause) {
        super(request, cause);
    }
}
