package com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

/**
 * Reads a service's error out of a response. Absent means the response carries no API error.
 */
public interface ApiCallErrorHandler {

    Optional<? extends RestApiException> extractErrorFromResponse(ResponseWrapper responseWrapper);
}
