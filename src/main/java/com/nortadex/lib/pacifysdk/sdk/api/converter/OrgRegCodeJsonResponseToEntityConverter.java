/*
 * Turns a REST response into an OrgRegCode: the body's JSON object is resolved together with the
 * coupon given at construction, then narrowed to OrgRegCode. Any failure comes out as a
 * RestApiException bound to the request.
 */
package com.nortadex.lib.pacifysdk.sdk.api.converter;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.ResponseWrapper;
import com.nortadex.britera.framework.core.model.promocode.OrgRegCode;
import com.nortadex.britera.framework.core.model.promocode.RegCode;

public final class OrgRegCodeJsonResponseToEntityConverter implements JsonResponseToEntityConverter<OrgRegCode> {

    private final Coupon coupon;

    public OrgRegCodeJsonResponseToEntityConverter(final Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public OrgRegCode fromJsonToEntity(final ResponseWrapper response) throws RestApiException {
        try {
            // The exception handed to getOrThrow is built on every call, so the body is read as
            // JSON twice even on success. Whatever getOrThrow throws is caught below and wrapped
            // again.
            return RegCode.resolveFromJson(coupon, response.bodyToJsonObject())
                    .toType(OrgRegCode.class)
                    .getOrThrow(new RestApiException(response.getRequest(), "Could not parse orgRegCode json response " + response.bodyToJsonObject()));
        } catch (Exception e) {
            throw new RestApiException(response.getRequest(), e);
        }
    }
}
