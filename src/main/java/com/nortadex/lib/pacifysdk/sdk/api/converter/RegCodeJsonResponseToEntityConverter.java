/*
 * Converts a response into a RegCode by resolving the body's JSON object with the coupon passed at
 * construction and requiring the result as RegCode. Failures surface as a RestApiException bound
 * to the request.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.ResponseWrapper;
import com.nortadex.britera.framework.core.model.promocode.RegCode;

public class RegCodeJsonResponseToEntityConverter implements JsonResponseToEntityConverter<RegCode> {

    private final Coupon coupon;

    public RegCodeJsonResponseToEntityConverter(final Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public RegCode fromJsonToEntity(final ResponseWrapper response) throws RestApiException {
        try {
            // The coupon goes into resolution alongside the JSON. The fallback exception is built
            // even on success, and it too is caught and wrapped below.
            return RegCode.resolveFromJson(coupon, response.bodyToJsonObject())
                    .toType(RegCode.class)
                    .getOrThrow(new RestApiException(response.getRequest(), "Could not parse regCode json response " + response.bodyToJsonObject()));
        } catch (Exception e) {
            throw new RestApiException(response.getRequest(), e);
        }
    }
}
