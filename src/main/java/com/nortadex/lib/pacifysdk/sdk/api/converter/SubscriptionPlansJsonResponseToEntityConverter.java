/*
 * Reads the response body as a JSON array and maps it to a list of SubscriptionPlan. Any exception
 * while reading or mapping is rethrown as a RestApiException carrying the request and the cause.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.model.ResponseWrapper;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;

import java.util.List;

public final class SubscriptionPlansJsonResponseToEntityConverter implements JsonResponseToEntityConverter<List<SubscriptionPlan>> {

    @Override
    public List<SubscriptionPlan> fromJsonToEntity(final ResponseWrapper response) throws RestApiException {
        try {
            return SubscriptionPlan.plansFromJsonArray(response.bodyToJsonArray());
        } catch (Exception e) {
            throw new RestApiException(response.getRequest(), e);
        }
    }
}
