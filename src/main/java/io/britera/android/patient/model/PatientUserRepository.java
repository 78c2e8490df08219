/*
 * Wraps the shared HTTP client with the user endpoints the patient session needs: sign-out, email
 * validation, fetching the user profile and opening a new session. Each method builds its query or
 * body, picks the API version (SlsV1 or SlsV2) and a response converter, and subscribes on the
 * RxJava IO scheduler so network work leaves the calling thread. PatientUserSession creates this
 * repository and chains its results.
 */
package io.britera.android.patient.model;

import androidx.annotation.NonNull;

import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.britera.framework.core.api.rest.response.converter.RubyV2JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Auth0Data;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;

import io.britera.android.patient.model.entity.GetUserResponse;
import io.britera.android.patient.model.entity.NewSessionRequestBody;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

final class PatientUserRepository {

    /**
     * Key passed to the Ruby V2 converter to locate the user payload inside the response.
     */
    private static final String USER_PAYLOAD_KEY = "user";

    private final BriteraHttpClient httpClient;

    PatientUserRepository(BriteraHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Calls get() on the user's auth token without checking it, so the token must be present; the
     * session checks this before calling. toCompletable drops the converted body, so only success
     * or failure reaches the caller.
     */
    Completable signOut(User user) {
        QueryParams params = QueryParams.builder()
                .addParam("user_id", user.getUserId())
                .addParam("token", user.getAuthToken().get().toString())
                .build();

        return httpClient
                .get(ApiService.SlsV2, "user/sign_out", params, new DummyJsonResponseToEntityConverter())
                .subscribeOn(Schedulers.io())
                .toCompletable();
    }

    Completable validateEmail(String email) {
        // Sends the address as a single email query parameter to the SlsV1 service; completion
        // means the request succeeded.
        QueryParams params = QueryParams.singleParam("email", email);
        return httpClient
                .get(ApiService.SlsV1, "validate-email", params, new DummyJsonResponseToEntityConverter())
                .subscribeOn(Schedulers.io())
                .toCompletable();
    }

    /**
     * Unlike the other calls it hands the Auth0 data to the client and decodes the body with Gson
     * straight into GetUserResponse.
     */
    Single<GetUserResponse> getUser(Auth0Data authData) {
        return httpClient.get(
                ApiService.SlsV2,
                "user/user",
                QueryParams.empty(),
                authData,
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(), GetUserResponse.class))
                .subscribeOn(Schedulers.io());
    }

    /**
     * An absent token or endpoint ID is still sent; the request body writes it as an empty string.
     */
    Single<Object> restoreSession(Optional<Token> gcmToken, Optional<String> pinpointEndpointId) {
        NewSessionRequestBody body = new NewSessionRequestBody(gcmToken, pinpointEndpointId);
        return httpClient
                .post(
                        ApiService.SlsV2,
                        "user/new-session",
                        body,
                        new DummyJsonResponseToEntityConverter())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Wraps a Gson User converter so the user object is read from under the "user" key.
     */
    @NonNull
    private RubyV2JsonResponseToEntityConverter<User> rubyV2ResponseToUserJsonConverter() {
        return new RubyV2JsonResponseToEntityConverter<>(
                USER_PAYLOAD_KEY,
                new JsonResponseToEntityConverterUsingGson<>(httpClient.getGson(), User.class));
    }

}
