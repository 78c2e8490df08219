/*
 * Timeout error built without a request, so getRequest is absent for it.
 */
package com.nortadex.britera.framework.core.api.rest.exception;

public final class RequestTimeoutException extends RestApiException {

    public RequestTimeoutException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
