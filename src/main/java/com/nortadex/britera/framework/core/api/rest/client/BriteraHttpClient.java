/*
 * Adds session handling and error broadcasting in front of RetriableRxHttpClient. A session-based
 * call validates its arguments immediately, then waits for userSession.refreshAuthTokenIfNeeded,
 * builds headers from the session user's Auth0 id token inside a deferred block, and delegates
 * with an error handler made for the ApiService. The result is delivered on the Android main
 * thread, where failures are also reported to the registered global handlers. setUserSession must
 * be called before any call except the get overload that takes Auth0Data, because the other calls
 * dereference the session.
 */
package com.nortadex.britera.framework.core.api.rest.client;

import androidx.annotation.MainThread;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.UserSession;
import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler.BriteraApiCallErrorHandler;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.model.Auth0Data;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

/**
 * Wraps RetriableRxHttpClient. Session-based calls refresh the auth token first and send auth
 * headers. Results arrive on the main thread, and every BriteraApiException is passed to the global
 * error handlers.
 */
public final class BriteraHttpClient {
    /**
     * Wrapped client that performs the request and queues failed requests to retriable endpoints.
     */
    private final RetriableRxHttpClient httpClient;
    private final Gson gson;
    /**
     * Global listeners, called in registration order; the same handler can be registered more than
     * once.
     */
    private final List<ErrorResponseHandler> errorResponseHandlers;
    /**
     * Null until setUserSession is called; every request method except the Auth0Data get overload
     * dereferences it.
     */
    private UserSession userSession;

    public BriteraHttpClient(RetriableRxHttpClient httpClient, Gson gson) {
        this.httpClient = Preconditions.checkNotNull(httpClient);
        this.gson = gson;
        this.userSession = null;
        this.errorResponseHandlers = new ArrayList<>();
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Delegates to buildHeaders(Auth0Data) only when the user, its auth data and its id token are
     * all present. Otherwise it returns an empty map and the request goes out without
     * Authorization or User-Agent headers.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (userSession.getUser().isPresent() && ((User) userSession.getUser().get()).getAuthData().isPresent() &&
            ((Auth0Data) ((User) userSession.getUser().get()).getAuthData().get()).getIdToken().isPresent()) {
            return buildHeaders((Auth0Data) ((User) userSession.getUser().get()).getAuthData().get());
        }
        return headers;
    }

    /**
     * With id token "abc" this gives Authorization "Bearer abc" and User-Agent "android". With
     * null data or no token, both headers are left out.
     */
    private Map<String, String> buildHeaders(Auth0Data auth0Data) {
        Map<String, String> headers = new HashMap<>();
        if (auth0Data != null && auth0Data.getIdToken().isPresent()) {
            headers.put("Authorization", "Bearer " + auth0Data.getIdToken().get());
            headers.put("User-Agent", "android");
        }
        return headers;
    }

    /**
     * The argument checks run when this method is called, not on subscription, so a blank path or
     * a null argument fails before any Single exists.
     */
    public <E> Single<E> get(ApiService apiService, String path, QueryParams queryParams, final JsonResponseToEntityConverter<E> jsonResponseConverter) {
        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(path));
        Preconditions.checkNotNull(queryParams);
        Preconditions.checkNotNull(jsonResponseConverter);

        // Deferred, so the headers are built after refreshAuthTokenIfNeeded completes and carry
        // the refreshed id token.
        return userSession.refreshAuthTokenIfNeeded()
                .andThen(Single.defer(() -> httpClient.get(
                                apiService.getUrlWithAppendedPath(path),
                                queryParams,
                                buildHeaders(),
                                jsonResponseConverter,
                                getErrorHandlerForApiService(apiService)
                        ))
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Runs on the main thread because it comes after observeOn, which
                                // the @MainThread handler expects. The error still reaches the
                                // subscriber afterwards.
                                handleErrorResponseIfNeeded(throwable);
                            }
                        }
                );
    }

    /**
     * Uses the caller's Auth0 data directly, with no session lookup and no token refresh, so
     * userSession may still be null. Headers are built when this method is called rather than on
     * subscription, and null userData sends no auth headers.
     */
    public <E> Single<E> get(ApiService apiService, String path, QueryParams queryParams, Auth0Data userData, final JsonResponseToEntityConverter<E> jsonResponseConverter) {
        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(path));
        Preconditions.checkNotNull(queryParams);
        Preconditions.checkNotNull(jsonResponseConverter);

        return httpClient.get(
                        apiService.getUrlWithAppendedPath(path),
                        queryParams,
                        buildHeaders(userData),
                        jsonResponseConverter,
                        getErrorHandlerForApiService(apiService)
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                handleErrorResponseIfNeeded(throwable);
                            }
                        }
                );
    }

    /**
     * POST with a serialized body whose JSON response is converted into E. Refresh, deferred
     * headers, main-thread delivery and error broadcasting follow the same steps as the session
     * GET.
     */
    public <E> Single<E> post(ApiService apiService, String path, JsonSerializable jsonSerializable, final JsonResponseToEntityConverter<E> jsonResponseConverter) {
        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(path));
        Preconditions.checkNotNull(jsonSerializable);
        Preconditions.checkNotNull(jsonResponseConverter);

        return userSession.refreshAuthTokenIfNeeded()
                .andThen(Single.defer(() -> httpClient.post(
                                apiService.getUrlWithAppendedPath(path),
                                jsonSerializable,
                                buildHeaders(),
                                jsonResponseConverter,
                                getErrorHandlerForApiService(apiService)
                        ))
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleErrorResponseIfNeeded(throwable);
                    }
                });
    }

    /**
     * POST that ignores the response body and only signals completion or failure.
     */
    public Completable post(ApiService apiService, String path, JsonSerializable jsonSerializable) {
        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(path));
        Preconditions.checkNotNull(jsonSerializable);

        return userSession.refreshAuthTokenIfNeeded()
                .andThen(Completable.defer(() -> httpClient.post(
                                apiService.getUrlWithAppendedPath(path),
                                jsonSerializable,
                                buildHeaders(),
                                getErrorHandlerForApiService(apiService)
                        ))
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleErrorResponseIfNeeded(throwable);
                    }
                });
    }

    /**
     * Sends a caller-built OkHttp RequestBody as it is, instead of serializing an object;
     * otherwise it matches the Completable JSON post.
     */
    public Completable post(ApiService apiService, String path, RequestBody requestBody) {
        Preconditions.checkNotNull(apiService);
        Preconditions.checkState(StringUtils.isNotBlank(path));
        Preconditions.checkNotNull(requestBody);

        return userSession.refreshAuthTokenIfNeeded()
                .andThen(Completable.defer(() -> httpClient.post(
                                apiService.getUrlWithAppendedPath(path),
                                requestBody,
                                buildHeaders(),
                                getErrorHandlerForApiService(apiService)
                        ))
                )
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleErrorResponseIfNeeded(throwable);
                    }
                });
    }

    /**
     * Builds the handler from the ApiService on every request and passes it down to the wrapped
     * client.
     */
    private ApiCallErrorHandler getErrorHandlerForApiService(ApiService apiService) {
        return BriteraApiCallErrorHandler.of(apiService);
    }

    /**
     * Processes the queued requests.
     */
    public void processQueuedRequests() {
        // The retriable client also drains this queue by itself whenever the network status
        // listener reports online.
        httpClient.processQueuedRequests();
    }

    /**
     * Persists the pending queued requests.
     */
    public void persistPendingRequests() {
        httpClient.persistPendingRequests();
    }

    /**
     * Duplicates are kept, so adding the same handler twice makes it fire twice for each error.
     */
    public void addGlobalErrorResponseHandler(ErrorResponseHandler errorResponseHandler) {
        errorResponseHandlers.add(errorResponseHandler);
    }

    /**
     * List.remove drops one occurrence per call, so the loop repeats until it returns false and
     * removes every copy added earlier.
     */
    public void removeGlobalErrorResponseHandler(ErrorResponseHandler errorResponseHandler) {
        while (errorResponseHandlers.remove(errorResponseHandler));
    }

    /**
     * Notifies the global error response handlers if the provided throwable is a
     * {@link BriteraApiException}.
     *
     * @param throwable any throwable
     */
    @MainThread
    private void handleErrorResponseIfNeeded(Throwable throwable) {
        // Only a BriteraApiException reaches the handlers; any other throwable is ignored here.
        if (throwable instanceof BriteraApiException) {
            BriteraApiException briteraApiException = (BriteraApiException) throwable;
            // Handle and notify about HTTP error response.
            for (ErrorResponseHandler errorResponseHandler : errorResponseHandlers) {
                // Handlers are called one after another on the main thread; if one throws, the
                // remaining handlers are not called for this error.
                errorResponseHandler.onBriteraError(briteraApiException);
            }
        }
    }

    /**
     * Notified of every BriteraApiException from any request made through this client.
     */
    public interface ErrorResponseHandler {
        /**
         * Called on the main thread once for each failed request that ends in a
         * BriteraApiException.
         */
        void onBriteraError(BriteraApiException briteraApiException);
    }
}
