/*
 * Reads the response body as a JSON array and builds the Provider list from it. Any exception from
 * reading or parsing is rethrown as a RestApiException that keeps the cause and the request.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.model.Provider;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

import java.util.List;

public class ProvidersJsonResponseToEntityConverter implements JsonResponseToEntityConverter<List<Provider>> {

    @Override
    public List<Provider> fromJsonToEntity(final ResponseWrapper response) throws RestApiException {
        try {
            return Provider.providersFromJsonArray(response.bodyToJsonArray());
        } catch (Exception e) {
            throw new RestApiException(response.getRequest(), e);
        }
    }
}
