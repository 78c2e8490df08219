/*
 * Abstract base for errors parsed from the service's error bodies. The static helpers test any
 * Throwable for this family through Optional.toType, and each constructor passes the request,
 * message or cause straight on to RestApiException.
 */
package com.nortadex.britera.framework.core.api.rest.exception;

import com.nortadex.britera.framework.core.func.Optional;

import okhttp3.Request;

public abstract class BriteraApiException extends RestApiException {

    public static Optional<BriteraApiException> as(final Throwable cause) {
        return Optional.of(cause).toType(BriteraApiException.class);
    }

    public static boolean isBriteraError(final Throwable cause) {
        return as(cause).isPresent();
    }

    public BriteraApiException(final Request request, final String message) {
        super(request, message);
    }

    public BriteraApiException(final Request request, final String message, final Throwable cause) {
        super(request, message, cause);
    }

    public BriteraApiException(final Request request, final Throwable cause) {
        super(request, cause);
    }
}
