/*
 * Checked exception that both fromErrorResponse methods declare for body-parsing failures. It
 * wraps only a message and a cause and carries no request.
 */
package com.nortadex.britera.framework.core.api.rest.exception;

public class ResponseParseException extends Exception {

    public ResponseParseException() {
        super();
    }

    public ResponseParseException(final String message) {
        super(message);
    }

    public ResponseParseException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ResponseParseException(final Throwable cause) {
        super(cause);
    }
}
