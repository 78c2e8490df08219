/*
 * Turns a V2-style JSON error body into an exception, or into an absent Optional when the body
 * reports success or carries no error fields. fromErrorResponse reads the body once, checks the
 * success flag with isFailureResponse, then needs a message or status_code key before it builds an
 * ErrorObject. The private constructor hands that object's message to the base class, and
 * getMessage reads it from the same object.
 */
package com.nortadex.britera.framework.core.api.rest.exception;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.JsonUtils;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

import org.apache.commons.lang3.StringUtils;

public final class BriteraApiRubyV2Exception extends BriteraApiException {

    private final ErrorObject errorObject;

    public static Optional<BriteraApiRubyV2Exception> fromErrorResponse(final ResponseWrapper response) throws ResponseParseException {
        final JsonObject responseJson = response.bodyToJsonObject();
        if (!isFailureResponse(responseJson)) {
            return Optional.absent();
        }
        // A failed flag alone is not enough: {"success":false} with neither message nor
        // status_code gives an absent result, not an exception.
        if (responseJson.has(ErrorObject.MESSAGE_JSON_KEY) || responseJson.has(ErrorObject.STATUS_CODE_JSON_KEY)) {
            // A missing message becomes "", so {"success":false,"status_code":404} still builds an
            // exception, with an empty message.
            final String message = JsonUtils.getAsString(responseJson, ErrorObject.MESSAGE_JSON_KEY).or("");
            final int statusCode = JsonUtils.getAsInt(responseJson, ErrorObject.STATUS_CODE_JSON_KEY).or(ErrorObject.UNDEFINED_ERROR_STATUS_CODE);
            final ErrorObject errorObject = new ErrorObject(statusCode, message);
            return Optional.of(new BriteraApiRubyV2Exception(response, errorObject));
        }
        return Optional.absent();
    }

    private static boolean isFailureResponse(final JsonObject responseJson) {
        final Optional<Boolean> successful = JsonUtils.getAsBoolean(responseJson, ErrorObject.SUCCESS_JSON_KEY);
        // A missing success key counts as failure; only a present true marks success. So
        // {"message":"x"} with no flag goes on to be parsed as an error.
        return successful.isAbsent() || !successful.get();
    }

    private BriteraApiRubyV2Exception(final ResponseWrapper response, final ErrorObject errorObject) {
        super(response.getRequest(),
                errorObject.getErrorMessage());
        this.errorObject = errorObject;
    }

    @Override
    public String getMessage() {
        return errorObject.getErrorMessage();
    }

    private static final class ErrorObject {

        static final String SUCCESS_JSON_KEY = "success";

        static final String MESSAGE_JSON_KEY = "message";

        static final String STATUS_CODE_JSON_KEY = "status_code";

        /**
         * Integer.MIN_VALUE stands in for the code of a body that has a message but no
         * status_code.
         */
        static final int UNDEFINED_ERROR_STATUS_CODE = Integer.MIN_VALUE;

        private final int statusCode;
        private final String errorMessage;

        private ErrorObject(final int statusCode, final String errorMessage) {
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
        }

        String getErrorMessage() {
            // defaultString maps a null message to "", so getMessage and toString never return
            // null.
            return StringUtils.defaultString(errorMessage);
        }

        int getStatusCode() {
            return statusCode;
        }

        @Override
        public String toString() {
            return getErrorMessage();
        }
    }
}
