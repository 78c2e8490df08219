/*
 * Ends a video call on the server by posting an EndVideoConferenceRequestBody to the
 * patient/call/end path of the SlsV1 service. The JSON reply is converted into an
 * EndVideoConferenceResponse using the client's own Gson instance.
 */
package com.nortadex.britera.framework.core.calls.video.interactor;

import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.britera.framework.core.calls.video.entity.EndVideoConferenceRequestBody;
import com.nortadex.britera.framework.core.calls.video.entity.EndVideoConferenceResponse;
import com.nortadex.britera.framework.core.interactor.SingleUseCase;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class EndVideoConferenceUseCase implements SingleUseCase<EndVideoConferenceRequestBody, EndVideoConferenceResponse> {

    private final BriteraHttpClient httpClient;

    public EndVideoConferenceUseCase(BriteraHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Single<EndVideoConferenceResponse> execute(EndVideoConferenceRequestBody requestBody) {
        // subscribeOn places the request on RxJava's io scheduler, so subscribing from the main
        // thread does not run the network call there. Its SerializedName keys decide which reply
        // fields reach the response object.
        return httpClient.post(
                ApiService.SlsV1,
                "patient/call/end",
                requestBody,
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(), EndVideoConferenceResponse.class))
                .subscribeOn(Schedulers.io());
    }
}
