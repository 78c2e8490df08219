/*
 * Names the HTTP status codes that the error handling tells apart and converts raw integer codes
 * to them.
 */
package com.nortadex.britera.framework.core.api.rest.response.errorhandler;

import androidx.annotation.NonNull;

import com.nortadex.britera.framework.core.func.Optional;

/**
 * Static mapping of http status codes.
 */
public enum HttpStatusCode {
    Ok(200),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    InternalServiceError(500),
    Unknown(Integer.MIN_VALUE);

    HttpStatusCode(final int code) {
        this.intCode = code;
    }

    private final int intCode;

    /**
     * Returns absent, not Unknown, for an unlisted code such as 302, so callers that need a
     * constant must supply Unknown themselves.
     */
    @NonNull
    public static Optional<HttpStatusCode> fromIntCode(final int code) {
        for (HttpStatusCode errorCode : values()) {
            if (errorCode.intCode == code) {
                return Optional.of(errorCode);
            }
        }
        return Optional.absent();
    }

    public int toIntCode() {
        return intCode;
    }
}
