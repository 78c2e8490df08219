/*
 * Turns blocking OkHttp calls into RxJava sources: one GET that yields a converted entity, one
 * JSON POST that does the same, and two POSTs (JSON or raw body) that only complete. Nothing
 * happens until subscription, and each subscription builds and runs its own request. Each source
 * first fails with a no-network error if the monitor reports offline. It then ties disposal to
 * cancelling the call and runs the call on the subscribing thread. Finally it asks the
 * ApiCallErrorHandler to classify the response before emitting a result or an error. The only
 * shared state is the two final collaborators passed to the constructor.
 */
package com.nortadex.britera.framework.core.api.rest.client;

import androidx.annotation.NonNull;

import com.nortadex.lib.pacifysdk.R;
import com.nortadex.lib.pacifysdk.sdk.Sdk;
import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.exception.NoNetworkException;
import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.model.ResponseWrapper;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.nortadex.britera.framework.core.func.Preconditions.checkNotNull;

/**
 * Because Call.execute blocks, the thread that subscribes is the thread that waits on the network,
 * so callers choose the thread through their subscribeOn scheduler.
 */
public final class RxHttpClientImpl implements RxHttpClient {

    /**
     * Used twice by the JSON posts: parsed into the body's media type and also sent verbatim as an
     * explicit content-type header.
     */
    private static final String APPLICATION_JSON_CONTENT = "application/json; charset=utf-8";
    private final static MediaType JSON_MEDIA_TYPE = MediaType.parse(APPLICATION_JSON_CONTENT);

    /**
     * Shared by all subscriptions; each subscription asks it for a fresh Call, so a source can be
     * subscribed again to retry.
     */
    private final OkHttpClient okHttpClient;
    /**
     * Read before any call is made and read again after a failed response, so a failure that
     * coincides with losing connectivity is reported as no-network rather than as a bad status.
     */
    private final NetworkStatusManager networkMonitor;

    public RxHttpClientImpl(final OkHttpClient client, final NetworkStatusManager networkMonitor) {
        okHttpClient = client;
        this.networkMonitor = networkMonitor;
    }

    @Override
    public <E> Single<E> get(
            final HttpUrl urlToHit,
            final QueryParams queryParams,
            @NonNull final Map<String, String> headers,
            @NonNull final JsonResponseToEntityConverter<E> responseConverter,
            @NonNull final ApiCallErrorHandler apiErrorHandler
    ) {
        // These checks run eagerly when get is called, while the request itself is built lazily on
        // every subscription; headers is not checked here.
        checkNotNull(urlToHit);
        checkNotNull(queryParams);
        checkNotNull(responseConverter);
        checkNotNull(apiErrorHandler);
        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(final SingleEmitter<E> requestResultEmitter) throws Exception {
                // The query parameters are appended to the URL on every subscription, so the same
                // QueryParams object is read again on a retry.
                Request.Builder requestBuilder = new Request.Builder().url(queryParams.appendQueryParamsToUrl(urlToHit));
                // addHeader appends rather than replaces, so a header name can appear more than
                // once if the builder already had it.
                for(Map.Entry<String, String> header : headers.entrySet()){
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
                final Request request = requestBuilder.build();
                // When offline, no Call is created and no disposable is set, so the source ends
                // before any network work.
                if (networkMonitor.isOffline()) {
                    requestResultEmitter.onError(noNetworkException(request));
                    return;
                }
                final Call call = okHttpClient.newCall(request);
                // After this, disposing the Single cancels the call, and the emitter's isDisposed
                // reflects the call's cancelled flag; the checks below rely on that link.
                requestResultEmitter.setDisposable(new Disposable() {

                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                final ResponseWrapper responseWrapper;
                try {
                    // Skips the network if the subscriber disposed before execution started; in
                    // that case nothing is emitted at all.
                    if (!requestResultEmitter.isDisposed()) {
                        responseWrapper = ResponseWrapper.wrap(call.execute());
                    } else {
                        return;
                    }
                } catch (IOException exception) {
                    if (!requestResultEmitter.isDisposed()) {
                        requestResultEmitter.onError(requestExecutionException(request, exception));
                    }
                    return;
                }

                // GET insists on a body before the error handler runs, so even an error status
                // with an empty body is reported as an absent-body error.
                if (!responseWrapper.hasBody()) {
                    requestResultEmitter.onError(absentResponseBodyException(responseWrapper));
                    return;
                }


                // The handler may find an error inside a 2xx response, which is why success needs
                // both a successful status and no extracted error.
                final Optional<? extends RestApiException> apiErrorOptional = apiErrorHandler.extractErrorFromResponse(responseWrapper);

                // For example, a 200 with no handler error is converted; a 200 where the handler
                // finds an error emits that error; a 500 with no handler error falls through to
                // the status check below.
                if (responseWrapper.isSuccessful() && apiErrorOptional.isAbsent()) {
                    // If the converter throws, Single.create catches it and delivers it through
                    // onError instead of onSuccess.
                    requestResultEmitter.onSuccess(responseConverter.fromJsonToEntity(responseWrapper));
                } else {
                    if (apiErrorOptional.isPresent()) {
                        requestResultEmitter.onError(apiErrorOptional.get());
                    } else {
                        // Non-success status that the handler did not recognise: a device that is
                        // now offline gets the no-network error, otherwise the numeric code is
                        // reported.
                        if(networkMonitor.isOffline()){
                            requestResultEmitter.onError(noNetworkException(request));
                        } else {
                            requestResultEmitter.onError(unexpectedResponseCodeException(responseWrapper));
                        }

                    }
                }
            }
        });
    }

    /**
     * Same flow as get, except the JSON body is serialized on each subscription and no query
     * parameters are applied.
     */
    @Override
    public <E> Single<E> post(
            final HttpUrl urlToHit,
            final JsonSerializable jsonSerializable,
            final Map<String, String> headers,
            @NonNull final JsonResponseToEntityConverter<E> responseConverter,
            @NonNull final ApiCallErrorHandler apiErrorHandler
    ) {
        checkNotNull(urlToHit);
        checkNotNull(jsonSerializable);
        checkNotNull(responseConverter);
        checkNotNull(apiErrorHandler);
        return Single.create(new SingleOnSubscribe<E>() {
            @Override
            public void subscribe(final SingleEmitter<E> requestResultEmitter) throws Exception {
                // toJson() is called per subscription, so the payload reflects the object's state
                // at subscribe time, not at post time.
                final RequestBody jsonRequestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonSerializable.toJson().toString());
                // The explicit content-type header is added before the caller's headers, so a
                // caller-supplied content-type is appended alongside it.
                Request.Builder requestBuilder = new Request.Builder().url(urlToHit).post(jsonRequestBody)
                        .addHeader("content-type", APPLICATION_JSON_CONTENT);

                for(Map.Entry<String, String> header : headers.entrySet()){
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }

                final Request request = requestBuilder.build();
                if (networkMonitor.isOffline()) {
                    requestResultEmitter.onError(noNetworkException(request));
                    return;
                }
                // From here on the flow matches get: cancel-on-dispose, execute, require a body,
                // then classify through the handler.
                final Call call = okHttpClient.newCall(request);
                requestResultEmitter.setDisposable(new Disposable() {

                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });


                final ResponseWrapper responseWrapper;
                try {
                    if (!requestResultEmitter.isDisposed()) {
                        responseWrapper = ResponseWrapper.wrap(call.execute());
                    } else {
                        return;
                    }
                } catch (IOException exception) {
                    if (!requestResultEmitter.isDisposed()) {
                        requestResultEmitter.onError(requestExecutionException(request, exception));
                    }
                    return;
                }

                if (!responseWrapper.hasBody()) {
                    requestResultEmitter.onError(absentResponseBodyException(responseWrapper));
                    return;
                }


                final Optional<? extends RestApiException> apiErrorOptional = apiErrorHandler.extractErrorFromResponse(responseWrapper);

                if (responseWrapper.isSuccessful() && apiErrorOptional.isAbsent()) {
                    requestResultEmitter.onSuccess(responseConverter.fromJsonToEntity(responseWrapper));
                } else {
                    if (apiErrorOptional.isPresent()) {
                        requestResultEmitter.onError(apiErrorOptional.get());
                    } else {
                        if(networkMonitor.isOffline()){
                            requestResultEmitter.onError(noNetworkException(request));
                        } else {
                            requestResultEmitter.onError(unexpectedResponseCodeException(responseWrapper));
                        }

                    }
                }
            }
        });
    }

    /**
     * Completes without reading a body, so unlike the entity-returning post, a successful response
     * with an empty body (for example a 204) completes normally.
     */
    @Override
    public Completable post(
            HttpUrl urlToHit,
            JsonSerializable jsonSerializable,
            Map<String, String> headers,
            @NonNull ApiCallErrorHandler apiErrorHandler) {
        checkNotNull(urlToHit);
        checkNotNull(jsonSerializable);
        checkNotNull(apiErrorHandler);
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                final RequestBody jsonRequestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonSerializable.toJson().toString());
                Request.Builder requestBuilder = new Request.Builder().url(urlToHit).post(jsonRequestBody)
                        .addHeader("content-type", APPLICATION_JSON_CONTENT);

                for(Map.Entry<String, String> header : headers.entrySet()){
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }

                final Request request = requestBuilder.build();
                if (networkMonitor.isOffline()) {
                    emitter.onError(noNetworkException(request));
                    return;
                }
                final Call call = okHttpClient.newCall(request);
                emitter.setDisposable(new Disposable() {

                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                final ResponseWrapper responseWrapper;
                try {
                    if (!emitter.isDisposed()) {
                        responseWrapper = ResponseWrapper.wrap(call.execute());
                    } else {
                        return;
                    }
                } catch (IOException exception) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(requestExecutionException(request, exception));
                    }
                    return;
                }

                // Here the handler is consulted before the body is checked, so it must cope with
                // wrappers that have no body.
                final Optional<? extends RestApiException> apiErrorOptional = apiErrorHandler.extractErrorFromResponse(responseWrapper);
                if (responseWrapper.isSuccessful() && apiErrorOptional.isAbsent()) {
                    emitter.onComplete();
                } else {
                    // With a body, the handler's error wins and an unrecognised failure reports
                    // its status code. Without a body, the offline re-check decides, so a 404 with
                    // an empty body while online gives "Unexpected response code -> 404".
                    if (responseWrapper.hasBody()) {
                        if (apiErrorOptional.isPresent()) {
                            emitter.onError(apiErrorOptional.get());
                        } else {
                            emitter.onError(unexpectedResponseCodeException(responseWrapper));
                        }
                    } else {
                        if(networkMonitor.isOffline()){
                            emitter.onError(noNetworkException(request));
                        } else {
                            emitter.onError(unexpectedResponseCodeException(responseWrapper));
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes a ready-made RequestBody, so no content-type header is added here; the media type is
     * whatever the body itself carries.
     */
    @Override
    public Completable post(
            HttpUrl urlToHit,
            RequestBody requestBody,
            Map<String, String> headers,
            @NonNull ApiCallErrorHandler apiErrorHandler) {
        checkNotNull(urlToHit);
        checkNotNull(requestBody);
        checkNotNull(apiErrorHandler);
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                // The same requestBody instance is attached to the request built by every
                // subscription.
                Request.Builder requestBuilder = new Request.Builder().url(urlToHit).post(requestBody);

                for(Map.Entry<String, String> header : headers.entrySet()){
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }

                final Request request = requestBuilder.build();
                if (networkMonitor.isOffline()) {
                    emitter.onError(noNetworkException(request));
                    return;
                }
                final Call call = okHttpClient.newCall(request);
                emitter.setDisposable(new Disposable() {

                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });

                final ResponseWrapper responseWrapper;
                try {
                    if (!emitter.isDisposed()) {
                        responseWrapper = ResponseWrapper.wrap(call.execute());
                    } else {
                        return;
                    }
                } catch (IOException exception) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(requestExecutionException(request, exception));
                    }
                    return;
                }

                // Classification below is the same as in the JSON Completable post: complete on
                // success, otherwise the handler's error, the status code or no-network.
                final Optional<? extends RestApiException> apiErrorOptional = apiErrorHandler.extractErrorFromResponse(responseWrapper);
                if (responseWrapper.isSuccessful() && apiErrorOptional.isAbsent()) {
                    emitter.onComplete();
                } else {
                    if (responseWrapper.hasBody()) {
                        if (apiErrorOptional.isPresent()) {
                            emitter.onError(apiErrorOptional.get());
                        } else {
                            emitter.onError(unexpectedResponseCodeException(responseWrapper));
                        }
                    } else {
                        if(networkMonitor.isOffline()){
                            emitter.onError(noNetworkException(request));
                        } else {
                            emitter.onError(unexpectedResponseCodeException(responseWrapper));
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the IOException as the cause so the underlying transport failure stays available to
     * whoever handles the RestApiException.
     */
    @NonNull
    private RestApiException requestExecutionException(final Request request, final IOException exception) {
        return new RestApiException(request, "Error occurred during request execution. Caused by: ", exception);
    }

    @NonNull
    private NoNetworkException noNetworkException(final Request request) {
        // The message is localized through the Sdk singleton. If that lookup throws, the thrown
        // exception's own message is used instead, so this method returns a NoNetworkException in
        // either case.
        try {
            return new NoNetworkException(request, Sdk.getInstance().getLanguageManager().getLocalizedString(R.string.you_need_to_be_connected_to_internet));
        } catch (Exception exception) {
            return new NoNetworkException(request, exception.getMessage());
        }
    }

    @NonNull
    private RestApiException absentResponseBodyException(final ResponseWrapper responseWrapper) {
        // The wrapper's string form is appended to the message to give context for the missing
        // body.
        return new RestApiException(responseWrapper.getRequest(), "Expected response body but it's absent for response -> " + responseWrapper);
    }

    @NonNull
    private RestApiException unexpectedResponseCodeException(final ResponseWrapper responseWrapper) {
        // Only the numeric status goes into the message, for example "Unexpected response code ->
        // 503".
        return new RestApiException(responseWrapper.getRequest(), "Unexpected response code -> " + responseWrapper.getResponseCodeAsInt());
    }

}
