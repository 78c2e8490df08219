/*
 * Wraps the SDK's REST calls for authentication, signup, subscription, email validation and tax
 * lookup on top of the shared HTTP client. Each method builds query parameters or a body map,
 * picks a service and an endpoint from SdkEndpoints, and returns the client's Single or
 * Completable. Lookups such as authentication and tax go out as GET with query parameters and
 * parse the JSON response. Signup and subscription go out as POST with a Gson-serialized map.
 */
package com.nortadex.lib.pacifysdk.sdk.user;

import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.lib.pacifysdk.sdk.api.converter.TaxRateJsonResponseToEntityConverter;
import com.nortadex.lib.pacifysdk.sdk.entity.AuthenticationParams;
import com.nortadex.lib.pacifysdk.sdk.entity.SignUpEntry;
import com.nortadex.lib.pacifysdk.sdk.entity.TokensInfo;
import com.nortadex.britera.framework.core.SdkEndpoints;
import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.client.BriteraHttpClient;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.DummyJsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.TaxRate;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.serializer.MapToJsonUsingGsonSerializer;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

public final class SdkUserRepository {
    private final BriteraHttpClient httpClient;

    public SdkUserRepository(BriteraHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public Single<User> authenticate(AuthenticationParams params) {
        // Both the organization API key and the user session token travel as query parameters. The
        // response JSON is mapped onto User with the client's own Gson instance.
        QueryParams queryParams = QueryParams.builder()
                .addParam("apiKey", params.getOrganizationApiKey().toString())
                .addParam("token", params.getUserSessionToken().toString())
                .build();

        return httpClient.get(
                ApiService.SdkV1,
                SdkEndpoints.PATIENT_AUTHENTICATE,
                queryParams,
                new JsonResponseToEntityConverterUsingGson(httpClient.getGson(), User.class)
        );
    }

    public Completable signUp(TokensInfo tokensInfo, SignUpEntry entry) {
        // The entry's fields are copied first. If the entry also contains apiKey or token, the
        // values put afterwards from tokensInfo replace them.
        Map<String, Object> parameters = new HashMap<>();
        parameters.putAll(entry.toMap());
        parameters.put("apiKey", tokensInfo.getOrganizationApiKey().toString());
        parameters.put("token", tokensInfo.getUserSessionToken().toString());

        return httpClient.post(ApiService.SdkV1,
                SdkEndpoints.PATIENT_SIGNUP,
                new MapToJsonUsingGsonSerializer(httpClient.getGson(), parameters)
        );
    }

    public Completable requestSubscribe(Optional<Token> authToken, SignUpEntry entry) {
        Map<String, Object> parameters = new HashMap<>();
        // authenticityToken is written after the entry's fields and overrides any key of the same
        // name. With an empty Optional the body carries only the entry's fields, with no apiKey or
        // token.
        parameters.putAll(entry.toMap());
        if (authToken.isPresent()) {
            parameters.put("authenticityToken", authToken.get().toString());
        }

        return httpClient.post(ApiService.SdkV1,
                SdkEndpoints.PATIENT_SUBSCRIBE,
                new MapToJsonUsingGsonSerializer(httpClient.getGson(), parameters)
        );
    }

    public Completable validateEmail(String email) {
        // The current SDK language code is sent along with the email.
        QueryParams queryParams = QueryParams.builder()
                .addParam("email", email)
                .addParam("lang",
                        Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .build();

        // Goes to the SlsV1 service rather than SdkV1. The body is read with a dummy converter and
        // dropped by toCompletable, so only success or failure reaches the caller.
        return httpClient.get(ApiService.SlsV1,
                SdkEndpoints.SLS_V1_VALIDATE_EMAIL_ENDPOINT,
                queryParams,
                new DummyJsonResponseToEntityConverter()
        ).toCompletable();
    }

    public Single<TaxRate> getTaxRate(String countryCode, String postalCode) {
        // Unlike authenticate and signUp, the API key comes from the SDK singleton's tokens
        // instead of an argument, so the SDK must hold tokens before this is called.
        QueryParams queryParams = QueryParams.builder()
                .addParam("country", countryCode)
                .addParam("postalCode", postalCode)
                .addParam("lang",
                        Sdk.getInstance().getLanguageManager().getCurrentLanguage().getLanguageCode())
                .addParam("apiKey",
                        Sdk.getInstance().getTokensInfo().getOrganizationApiKey().toString())
                .build();

        // The response is turned into a TaxRate by the SDK's own converter rather than the generic
        // Gson one.
        return httpClient.get(ApiService.SdkV1,
                SdkEndpoints.GET_TAX_RATE,
                queryParams,
                new TaxRateJsonResponseToEntityConverter()
        );
    }
}
