/*
 * Unwraps responses whose JSON body carries a boolean success flag next to the real payload.
 * fromJsonToEntity first checks the flag and fails with the server's status code and message when
 * it is false. It then copies the response with only the value under entityContentKey as its body
 * and hands that copy to the wrapped origin converter.
 */
package com.nortadex.britera.framework.core.api.rest.response.converter;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.rest.exception.ResponseParseException;
import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Ruby api v2 converter.
 * If responseWrapper isn't successful, it throws {@link com.nortadex.britera.framework.core.api.rest.exception.RestApiException}
 * If all are ok, then it extracts response 'entityContentKey' json subcontent and delegates rest of work to origin converter
 */
public final class RubyV2JsonResponseToEntityConverter<T> implements JsonResponseToEntityConverter<T> {
    private static final String SUCCESS_JSON_KEY = "success";
    private static final String MESSAGE_JSON_KEY = "message";
    private static final String STATUS_CODE_JSON_KEY = "status_code";

    @NonNull private final String entityContentKey;
    @NonNull private final JsonResponseToEntityConverter<T> origin;

    public RubyV2JsonResponseToEntityConverter(@NonNull final String entityContentKey, @NonNull final JsonResponseToEntityConverter<T> origin) {
        // The key must contain non-whitespace text, and the check runs before any field is set.
        Preconditions.checkState(StringUtils.isNotBlank(entityContentKey));
        this.entityContentKey = entityContentKey;
        this.origin = origin;
    }

    @NonNull
    @Override
    public T fromJsonToEntity(@NonNull ResponseWrapper responseWrapper) throws RestApiException {
        try {
            // The success check has to run on the full body before the subcontent is cut out,
            // because the flag, status code and message sit beside the payload, not inside it.
            ensureResponseSuccessful(responseWrapper.bodyToJsonObject());
            final Optional<ResponseWrapper> successfulResponse = responseWrapper.copyWithBodySubcontent(entityContentKey);
            // An absent copy is reported directly as RestApiException instead of going through the
            // ResponseParseException path below.
            if (successfulResponse.isAbsent()) {
                throw new RestApiException(responseWrapper.getRequest(), "Could not copy response with body's subcontent with key " + entityContentKey);
            }
            return origin.fromJsonToEntity(successfulResponse.get());
        } catch (ResponseParseException ex) {
            throw new RestApiException(responseWrapper.getRequest(), ex);
        }
    }

    /**
     * Looking for something like that
     * {
     *      "success":false,
     *      "status_code":400,
     *      "message":"Invalid state."
     * }
     */
    private void ensureResponseSuccessful(@NonNull final JsonObject bodyJsonObj) throws ResponseParseException {
        if (!bodyJsonObj.has(SUCCESS_JSON_KEY)) {
            throw new ResponseParseException("Response doesn't include \"" + SUCCESS_JSON_KEY + "\" key " + bodyJsonObj.toString());
        }
        final boolean success = bodyJsonObj.get(SUCCESS_JSON_KEY).getAsBoolean();

        // For a body {"success":false,"status_code":400,"message":"Invalid state."} the thrown
        // message reads: Server responded with status code [400], and message [Invalid state.]
        if (!success) {
            final String statusCode = readableValue(bodyJsonObj, STATUS_CODE_JSON_KEY);
            final String message = readableValue(bodyJsonObj, MESSAGE_JSON_KEY);
            throw new ResponseParseException("Server responded with status code [" + statusCode + "]" + ", and message [" + message + "]");
        }
    }

    /**
     * A primitive gives its text without JSON quotes, and an object or array gives its JSON text.
     * A missing key gives the text "null" through String.valueOf.
     */
    private static String readableValue(@NonNull final JsonObject bodyJsonObj, @NonNull final String key) {
        final JsonElement element = bodyJsonObj.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : String.valueOf(element);
    }
}
