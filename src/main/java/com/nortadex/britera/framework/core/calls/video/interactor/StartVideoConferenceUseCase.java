/*
 * Asks the server to start a video call by posting a StartVideoConferenceRequestBody to
 * call/request on the SlsV1 service. The JSON reply is parsed into
 * StartVideoConferenceResponseMetadata, with the work subscribed on RxJava's io scheduler. A
 * successful Single does not by itself mean the reply is complete; isValid on the metadata tells
 * whether the call id, token and room id all arrived.
 */
package com.nortadex.britera.framework.core.calls.video.interactor;

import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.britera.framework.core.calls.video.entity.StartVideoConferenceRequestBody;
import com.nortadex.britera.framework.core.calls.video.entity.StartVideoConferenceResponseMetadata;
import com.nortadex.britera.framework.core.interactor.SingleUseCase;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class StartVideoConferenceUseCase implements
        SingleUseCase<StartVideoConferenceRequestBody, StartVideoConferenceResponseMetadata> {

    private final BriteraHttpClient httpClient;

    public StartVideoConferenceUseCase(BriteraHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Single<StartVideoConferenceResponseMetadata> execute(StartVideoConferenceRequestBody requestBody) {
        // A new converter is built for each request from the client's Gson, so the metadata's
        // SerializedName keys decide which reply fields are read.
        return httpClient.post(
                ApiService.SlsV1,
                "call/request",
                requestBody,
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(), StartVideoConferenceResponseMetadata.class))
                .subscribeOn(Schedulers.io());
    }

}
