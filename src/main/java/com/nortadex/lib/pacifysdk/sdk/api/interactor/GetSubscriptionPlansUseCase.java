/*
 * Fetches the subscription plans offered to an organization: the API key from construction and the
 * current language go to the plans endpoint. The JSON array reply becomes a SubscriptionPlan list.
 */
package com.nortadex.lib.pacifysdk.sdk.api.interactor;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.converter.SubscriptionPlansJsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.interactor.SingleUseCase;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.promocode.SubscriptionPlan;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Fetches the list of {@link SubscriptionPlan}.
 */

public final class GetSubscriptionPlansUseCase implements SingleUseCase<Void, List<SubscriptionPlan>> {

    private final BriteraHttpClient httpClient;
    private final Token organizationApiKey;

    public GetSubscriptionPlansUseCase(final BriteraHttpClient httpClient, final Token organizationApiKey) {
        this.httpClient = httpClient;
        this.organizationApiKey = organizationApiKey;
    }

    /**
     * The Void argument is never read, so callers pass null; apart from the language, the key and
     * the client are the only inputs.
     */
    @Override
    public Single<List<SubscriptionPlan>> execute(final Void nothing) {
        // The language code is taken at the moment execute runs, so a later language change needs
        // a new call.
        final QueryParams queryParams = QueryParams.builder()
                .addParam("apiKey", organizationApiKey.toString())
                .addParam("lang", Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .build();
        // Network work happens on the IO scheduler when the Single is subscribed.
        return httpClient
                .get(ApiService.SdkV1, "plans", queryParams, new SubscriptionPlansJsonResponseToEntityConverter())
                .subscribeOn(Schedulers.io());
    }
}
