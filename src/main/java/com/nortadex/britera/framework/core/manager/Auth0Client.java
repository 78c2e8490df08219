package com.nortadex.britera.framework.core.manager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.Auth0Data;
import com.nortadex.britera.framework.core.model.JsonUtils;
import com.nortadex.lib.pacifysdk.R;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the sign-in server (Auth0) at "auth0.url" of the settings file /api_hosts.properties:
 * sign-in with email and password, token refresh, password-reset mail. Calls run on the io
 * scheduler. A rejection by the server fails with an AuthException carrying the server's
 * error_description; transport failures fail with their IOException.
 */
public final class Auth0Client {

    private static final String SETTINGS_RESOURCE = "/api_hosts.properties";
    private static final String AUTH0_URL_KEY = "auth0.url";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final NetworkStatusManager networkStatusManager;
    private final LanguageManager languageManager;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private HttpUrl auth0Url;

    public Auth0Client(final NetworkStatusManager networkStatusManager, final LanguageManager languageManager) {
        this.networkStatusManager = networkStatusManager;
        this.languageManager = languageManager;
    }

    /**
     * Fails at once with a localized AuthException when offline.
     */
    public Single<Auth0Data> login(final String email, final String password) {
        if (networkStatusManager.isOffline()) {
            return Single.error(noNetworkException());
        }
        return Single.fromCallable(new Callable<Auth0Data>() {
            @Override
            public Auth0Data call() throws Exception {
                final JsonObject body = new JsonObject();
                body.addProperty("username", email);
                body.addProperty("password", password);
                final JsonObject tokens = post("oauth/token", body);
                return new Auth0Data(
                        JsonUtils.getAsString(tokens, "id_token").orNull(),
                        JsonUtils.getAsString(tokens, "refresh_token").orNull(),
                        null);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Present new auth data only when a refresh happened: that is when the data is present, its id
     * token has expired, it has a refresh token and the device is online. Otherwise absent, at
     * once. The new data keeps the old refresh token unless the server sends a new one.
     */
    public Single<Optional<Auth0Data>> refreshTokenIfNeeded(final Optional<Auth0Data> authData) {
        if (authData.isAbsent()
                || !authData.get().isTokenExpired()
                || authData.get().getRefreshToken().isAbsent()
                || networkStatusManager.isOffline()) {
            return Single.just(Optional.<Auth0Data>absent());
        }
        final String refreshToken = authData.get().getRefreshToken().get();
        return Single.fromCallable(new Callable<Optional<Auth0Data>>() {
            @Override
            public Optional<Auth0Data> call() throws Exception {
                final JsonObject body = new JsonObject();
                body.addProperty("refresh_token", refreshToken);
                final JsonObject tokens = post("oauth/token", body);
                return Optional.of(new Auth0Data(
                        JsonUtils.getAsString(tokens, "id_token").orNull(),
                        JsonUtils.getAsString(tokens, "refresh_token").or(refreshToken),
                        null));
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Asks the server to mail a password-reset link. Fails at once with a localized AuthException
     * when offline.
     */
    public Completable resetPassword(final String email) {
        if (networkStatusManager.isOffline()) {
            return Completable.error(noNetworkException());
        }
        return Completable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                final JsonObject body = new JsonObject();
                body.addProperty("email", email);
                return post("dbconnections/change_password", body);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the JSON body and returns the JSON object answered (an empty object for an empty or
     * non-object answer). A non-2xx answer throws AuthException with error_description, or error,
     * or the status code when the answer has neither.
     */
    private JsonObject post(final String path, final JsonObject body) throws IOException, AuthException {
        final Request request = new Request.Builder()
                .url(auth0Url().newBuilder().addEncodedPathSegments(path).build())
                .post(RequestBody.create(JSON_MEDIA_TYPE, body.toString()))
                .build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            final String responseText = response.body() != null ? response.body().string() : "";
            final JsonObject json = parseObject(responseText);
            if (!response.isSuccessful()) {
                throw new AuthException(JsonUtils.getAsString(json, "error_description")
                        .or(JsonUtils.getAsString(json, "error")
                                .or("Sign-in server answered " + response.code())));
            }
            return json;
        }
    }

    private static JsonObject parseObject(final String text) {
        try {
            final JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (final RuntimeException e) {
            return new JsonObject();
        }
    }

    private AuthException noNetworkException() {
        return new AuthException(languageManager.getLocalizedString(R.string.you_need_to_be_connected_to_internet));
    }

    /**
     * Read from the settings file on first use.
     */
    private synchronized HttpUrl auth0Url() throws IOException {
        if (auth0Url == null) {
            final Properties settings = new Properties();
            try (InputStream input = Auth0Client.class.getResourceAsStream(SETTINGS_RESOURCE)) {
                if (input == null) {
                    throw new IOException(SETTINGS_RESOURCE + " is not on the classpath");
                }
                settings.load(input);
            }
            final String url = settings.getProperty(AUTH0_URL_KEY);
            auth0Url = url != null ? HttpUrl.parse(url.trim()) : null;
            if (auth0Url == null) {
                throw new IOException("No valid " + AUTH0_URL_KEY + " in " + SETTINGS_RESOURCE);
            }
        }
        return auth0Url;
    }
}
