/*
 * Base checked exception for REST failures. It stores the okhttp Request it came from, which may
 * be null, and getRequest wraps it with Optional.fromNullable so readers get absent instead of
 * null. The message-and-cause constructor always stores null.
 */
package com.nortadex.britera.framework.core.api.rest.exception;

import com.nortadex.britera.framework.core.func.Optional;

import okhttp3.Request;

public class RestApiException extends Exception {

    private final Request request;

    public RestApiException(final Request request, final String message) {
        super(message);
        this.request = request;
    }

    public RestApiException(final String message, final Throwable cause) {
        this(null, message, cause);
    }

    public RestApiException(final Request request, final String message, final Throwable cause) {
        super(message, cause);
        this.request = request;
    }

    public RestApiException(final Request request, final Throwable cause) {
        super(cause);
        this.request = request;
    }

    public Optional<Request> getRequest() {
        return Optional.fromNullable(request);
    }
}
