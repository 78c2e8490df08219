/*
 * Parses the response body's JSON object into a TaxRate, requiring the parsed value as TaxRate.
 * Every failure becomes a RestApiException bound to the request.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.model.ResponseWrapper;
import com.nortadex.britera.framework.core.model.TaxRate;

public class TaxRateJsonResponseToEntityConverter implements JsonResponseToEntityConverter<TaxRate> {

    @Override
    public TaxRate fromJsonToEntity(final ResponseWrapper response) throws RestApiException {
        try {
            // The fallback exception embeds the body text and is built before getOrThrow runs, so
            // the body is read as JSON twice.
            return TaxRate.fromJson(response.bodyToJsonObject())
                    .toType(TaxRate.class)
                    .getOrThrow(new RestApiException(response.getRequest(), "Could not parse taxRate json response " + response.bodyToJsonObject()));
        } catch (Exception e) {
            throw new RestApiException(response.getRequest(), e);
        }
    }
}
