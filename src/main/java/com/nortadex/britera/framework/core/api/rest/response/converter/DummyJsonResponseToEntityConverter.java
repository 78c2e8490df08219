package com.nortadex.britera.framework.core.api.rest.response.converter;

import androidx.annotation.NonNull;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

/**
 * Converter that ignores the response body and returns a placeholder object.
 * @see com.nortadex.britera.framework.core.model.ResponseWrapper
 */
public final class DummyJsonResponseToEntityConverter implements JsonResponseToEntityConverter<Object> {
    @NonNull
    @Override
    public Object fromJsonToEntity(@NonNull final ResponseWrapper responseWrapper) throws RestApiException {
        // Every call returns a new, distinct object, and the body is never read, so an empty or
        // malformed body cannot fail here.
        return new Object();
    }
}
