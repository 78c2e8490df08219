/*
 * Fetches the providers available to the holder of a token: the token and the current language are
 * sent as query parameters to the providers endpoint. The JSON array reply is parsed into a
 * Provider list.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.converter.ProvidersJsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.interactor.SingleUseCase;
import com.nortadex.britera.framework.core.model.Provider;
import com.nortadex.britera.framework.core.model.Token;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Creates {@link Single} subject representing the list of {@link Provider}.
 */
public final class GetProvidersUseCase implements SingleUseCase<Token, List<Provider>> {

    private final BriteraHttpClient httpClient;

    public GetProvidersUseCase(final BriteraHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Single<List<Provider>> execute(final Token token) {
        // The token's toString value is what goes out as authenticityToken, and the language code
        // is captured at this call.
        final QueryParams queryParams = QueryParams.builder()
                .addParam("authenticityToken", token.toString())
                .addParam("lang", Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .build();
        // The request runs on the IO scheduler once the returned Single is subscribed.
        return httpClient
            .get(ApiService.SdkV1, "providers", queryParams, new ProvidersJsonResponseToEntityConverter())
            .subscribeOn(Schedulers.io());
    }
}
