/*
 * Looks up what a coupon unlocks: it sends the coupon string, the organization API key and the
 * current language to the coupon/info endpoint. The response is parsed into a RegCode by a
 * converter built around the same coupon.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.converter.RegCodeJsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.interactor.SingleUseCase;
import com.nortadex.britera.framework.core.model.Coupon;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.promocode.RegCode;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Creates {@link RegCode} subject from {@link Coupon} entity.
 */
public final class GetCouponInfoUseCase implements SingleUseCase<Coupon, RegCode> {

    private final BriteraHttpClient httpClient;
    private final Token organizationApiKey;

    public GetCouponInfoUseCase(final BriteraHttpClient httpClient, final Token organizationApiKey) {
        this.httpClient = httpClient;
        this.organizationApiKey = organizationApiKey;
    }

    @Override
    public Single<RegCode> execute(final Coupon coupon) {
        // A coupon with no string form is rejected here, synchronously in execute and before any
        // request exists, so this error does not arrive through the returned Single.
        Preconditions.checkState(coupon.asString().isPresent());
        final QueryParams queryParams = QueryParams.builder()
                .addParam("apiKey", organizationApiKey.toString())
                .addParam("couponCode", coupon.asString().get())
                .addParam("lang", Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .build();
        // Subscribing later performs the GET on the IO scheduler.
        return httpClient
                .get(ApiService.SdkV1, "coupon/info", queryParams, new RegCodeJsonResponseToEntityConverter(coupon))
                .subscribeOn(Schedulers.io());
    }
}
