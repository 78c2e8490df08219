/*
 * Converts a failed HTTP response into a RestApiException built from its error body, or into
 * absent when the response is not one it handles. It first filters by status code, then asks
 * BriteraApiRubyV3Exception to parse the body. A parse failure is treated like a non-matching
 * response.
 */
package com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler;

import androidx.annotation.NonNull;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.exception.ResponseParseException;
import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

import java.util.EnumSet;
import java.util.Set;

import static com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode.BadRequest;
import static com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode.Forbidden;
import static com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode.InternalServiceError;
import static com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode.NotFound;
import static com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode.Unauthorized;
import static com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode.Unknown;

final class RubyV3OrSdkApiCallErrorHandler implements ApiCallErrorHandler {
    /**
     * Ok is left out, so a 200 response is never turned into an error here.
     */
    @NonNull private final Set<HttpStatusCode> codesToHandle = EnumSet.of(BadRequest, Unauthorized, Forbidden, NotFound, InternalServiceError);

    @NonNull
    @Override
    public Optional<? extends RestApiException> extractErrorFromResponse(@NonNull final ResponseWrapper responseWrapper) {
        // A status code that HttpStatusCode does not list becomes Unknown, which is not in
        // codesToHandle, so a 302, for example, yields absent.
        final HttpStatusCode code = responseWrapper.getResponseCode().or(Unknown);
        if (!codesToHandle.contains(code)) {
            return Optional.absent();
        }
        try {
            return BriteraApiRubyV3Exception.fromErrorResponse(responseWrapper);
        } catch (ResponseParseException ex) {
            return Optional.absent();
        }
    }
}
