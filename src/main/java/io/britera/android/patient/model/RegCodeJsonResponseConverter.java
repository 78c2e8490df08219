/*
 * Converts a REST response into a RegCode bound to the coupon given at construction, turning any
 * parsing problem into a RestApiException that keeps the originating request.
 */
package io.britera.android.patient.model;

import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.ResponseWrapper;
import com.nortadex.britera.framework.core.model.promocode.RegCode;

public final class RegCodeJsonResponseConverter implements JsonResponseToEntityConverter<RegCode> {

    private final Coupon coupon;

    public RegCodeJsonResponseConverter(Coupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public RegCode fromJsonToEntity(ResponseWrapper response) throws RestApiException {
        // Both a failed resolve, whose RestApiException comes from getOrThrow, and any other
        // exception land in the catch block and are rewrapped as the cause of a new
        // RestApiException.
        try {
            return RegCode.resolveFromJson(coupon, response.bodyToJsonObject())
                    .getOrThrow(new RestApiException(response.getRequest(), "Could not parse regCode entity from json response " + response.bodyToJsonObject()));
        } catch (Exception e) {
            throw new RestApiException(response.getRequest(), e);
        }
    }

}
