/*
 * Turns a V3-style JSON error body into an exception that carries a message, a type and a
 * BriteraErrorCode, and lets callers test any Throwable against a set of codes. fromErrorResponse
 * reads the body, pulls each field with a "" fallback, maps the code string through
 * BriteraErrorCode.fromCode and wraps the results in the private ErrorObject. getMessage,
 * getErrorType and getErrorCode all read from that object. isOfErrorCode goes through
 * extractErrorCode, so a throwable of another type is compared as Unknown.
 */
package com.nortadex.britera.framework.core.api.rest.exception;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.func.Function0;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.JsonUtils;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class BriteraApiRubyV3Exception extends BriteraApiException {

    private final ErrorObject errorObject;

    /**
     * Used only by extractErrorCode to narrow a Throwable to this type before its code is read.
     */
    private static Optional<BriteraApiRubyV3Exception> fromThrowable(final Throwable throwable) {
        return Optional.of(throwable).toType(BriteraApiRubyV3Exception.class);
    }

    /**
     * Gives BriteraErrorCode.Unknown for any throwable that is not a BriteraApiRubyV3Exception.
     * Callers can therefore compare codes without checking the type first.
     */
    private static BriteraErrorCode extractErrorCode(final Throwable throwable) {
        return fromThrowable(throwable)
                .map(new Function1<BriteraApiRubyV3Exception, BriteraErrorCode>() {
                    @Override
                    public BriteraErrorCode call(final BriteraApiRubyV3Exception exception) {
                        return exception.getErrorCode();
                    }
                })
                .or(BriteraErrorCode.Unknown);
    }

    /**
     * The varargs are copied into an EnumSet, so duplicate codes collapse and the test is a single
     * set lookup. With no codes passed, the set is empty and the result is false. Passing Unknown
     * matches every throwable of another type, as well as a V3 exception whose own code is
     * Unknown.
     */
    public static boolean isOfErrorCode(final Throwable throwable, final BriteraErrorCode ... errorCodes) {
        final Set<BriteraErrorCode> errorCodesToCompare = EnumSet.noneOf(BriteraErrorCode.class);
        errorCodesToCompare.addAll(Arrays.asList(errorCodes));
        return errorCodesToCompare.contains(extractErrorCode(throwable));
    }

    /**
     * Any one of message, type or code (under either code key) is enough to build the exception, and missing fields become
     * "". Unlike the V2 parser, there is no success flag to check, so any body with one of these
     * keys counts as an error.
     */
    public static Optional<BriteraApiRubyV3Exception> fromErrorResponse(final ResponseWrapper response) throws ResponseParseException {
        final JsonObject responseJson = response.bodyToJsonObject();
        if (!responseJson.has(ErrorObject.MESSAGE_KEY) && !responseJson.has(ErrorObject.TYPE_KEY) && !responseJson.has(ErrorObject.CODE_KEY)
                && !responseJson.has(ErrorObject.ERROR_CODE_KEY)) {
            return Optional.absent();
        }

        // Each field falls back to "" on its own, so {"type":"auth"} gives an exception with an
        // empty message and code.
        final String message = JsonUtils.getAsString(responseJson, ErrorObject.MESSAGE_KEY).or("");
        final String errorType = JsonUtils.getAsString(responseJson, ErrorObject.TYPE_KEY).or("");
        // code wins over error_code, and the second key is read only when code is absent. For
        // example {"error_code":"E1"} gives "E1", {"code":"A","error_code":"B"} gives "A", and a
        // body with neither gives "" before fromCode.
        final String code = JsonUtils.getAsString(responseJson, ErrorObject.CODE_KEY)
                .onAbsentReturn(new Function0<Optional<String>>() {
                    @Override
                    public Optional<String> call() {
                        return JsonUtils.getAsString(responseJson, ErrorObject.ERROR_CODE_KEY);
                    }
                })
                .or("");
        // The ErrorObject is created only here, and every string it receives is non-null because
        // of the fallbacks above.
        final ErrorObject errorObject = new ErrorObject(message, errorType, BriteraErrorCode.fromCode(code));

        return Optional.of(new BriteraApiRubyV3Exception(response, errorObject));
    }

    private BriteraApiRubyV3Exception(final ResponseWrapper response, final ErrorObject errorObject) {
        // The base class message comes from the same ErrorObject that the getMessage override
        // reads, so the two agree.
        super(response.getRequest(), errorObject.getErrorMessage());
        this.errorObject = errorObject;
    }

    public String getErrorType() {
        return errorObject.getErrorType();
    }

    public BriteraErrorCode getErrorCode() {
        return errorObject.getErrorCode();
    }

    /**
     * Identity comparison is enough because BriteraErrorCode is an enum.
     */
    public boolean isErrorCode(final BriteraErrorCode errorCode) {
        return getErrorCode() == errorCode;
    }

    @Override
    public String getMessage() {
        return errorObject.getErrorMessage();
    }

    /**
     * Holds the parsed fields for the exception. Its getters map null strings to "", so getMessage
     * and getErrorType never return null.
     */
    private static final class ErrorObject {

        private static final String MESSAGE_KEY = "message";
        private static final String TYPE_KEY = "type";
        private static final String CODE_KEY = "code";
        private static final String ERROR_CODE_KEY = "error_code";

        private final String errorMessage;
        private final String errorType;
        private final BriteraErrorCode errorCode;

        private ErrorObject(final String errorMessage, final String errorType, final BriteraErrorCode errorCode) {
            this.errorMessage = errorMessage;
            this.errorType = errorType;
            this.errorCode = errorCode;
        }

        String getErrorMessage() {
            return StringUtils.defaultString(errorMessage);
        }

        String getErrorType() {
            return StringUtils.defaultString(errorType);
        }

        BriteraErrorCode getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            return getErrorMessage();
        }
    }
}
