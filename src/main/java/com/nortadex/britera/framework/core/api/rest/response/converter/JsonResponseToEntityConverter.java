package com.nortadex.britera.framework.core.api.rest.response.converter;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

/**
 * Turns a successful response into the entity the caller asked for.
 */
public interface JsonResponseToEntityConverter<E> {

    E fromJsonToEntity(ResponseWrapper response) throws RestApiException;
}
