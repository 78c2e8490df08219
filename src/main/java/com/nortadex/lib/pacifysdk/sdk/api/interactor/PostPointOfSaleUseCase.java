/*
 * Reports the patient's point of sale by posting three things to the patient/point-of-sale
 * endpoint: the authenticity token from construction, the chosen provider or code, and the current
 * language. Only whether the call succeeded is kept.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.entity.PointOfSalePostBody;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.interactor.CompletableUseCase;
import com.nortadex.britera.framework.core.model.Token;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

/**
 * Posts the patient's point of sale.
 */
public final class PostPointOfSaleUseCase implements CompletableUseCase<String> {

    private final BriteraHttpClient httpClient;
    private final Token authenticityToken;

    public PostPointOfSaleUseCase(final BriteraHttpClient httpClient,
                                  final Token authenticityToken) {
        this.httpClient = httpClient;
        this.authenticityToken = authenticityToken;
    }

    @Override
    public Completable execute(final String providerOrCode) {
        // StringUtils.isEmpty rejects null and "" but not whitespace, so " " passes. The check
        // throws in execute itself rather than through the Completable.
        Preconditions.checkState(!StringUtils.isEmpty(providerOrCode));
        final PointOfSalePostBody postBody = new PointOfSalePostBody(authenticityToken, providerOrCode, Sdk.getInstance().getLanguageManager().getCurrentLanguage());
        // The response body goes to a dummy converter and toCompletable drops its value, leaving
        // only completion or error, on the IO scheduler.
        return httpClient.post(ApiService.SdkV1, "patient/point-of-sale", postBody, new DummyJsonResponseToEntityConverter())
                .toCompletable()
                .subscribeOn(Schedulers.io());
    }
}
