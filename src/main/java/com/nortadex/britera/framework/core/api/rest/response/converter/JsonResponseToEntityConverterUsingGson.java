/*
 * Turns a response body into an instance of one fixed entity class with Gson. Any failure along
 * the way is reported as a RestApiException tied to the originating request.
 */
package com.nortadex.britera.framework.core.api.rest.response.converter;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

/**
 * Json to entity converter implementation that uses Gson.
 */
public final class JsonResponseToEntityConverterUsingGson<E> implements JsonResponseToEntityConverter<E> {
    @NonNull private final Gson gson;
    @NonNull private final Class<E> entityClass;

    public JsonResponseToEntityConverterUsingGson(@NonNull final Gson gson, @NonNull final Class<E> entityClass) {
        this.gson = gson;
        this.entityClass = entityClass;
    }

    @NonNull
    @Override
    public E fromJsonToEntity(@NonNull final ResponseWrapper responseWrapper) throws RestApiException {
        // Exception is caught broadly, so a body that cannot be read as a JSON object and JSON
        // that does not fit entityClass both end up wrapped with the request.
        try {
            return gson.fromJson(responseWrapper.bodyToJsonObject(), entityClass);
        } catch (Exception ex) {
            throw new RestApiException(responseWrapper.getRequest(), ex);
        }
    }
}
