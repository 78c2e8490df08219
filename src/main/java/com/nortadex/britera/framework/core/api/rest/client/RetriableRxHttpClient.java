/*
 * Decorates another RxHttpClient and forwards each call unchanged, adding a side effect on
 * failure. When a call fails with a RestApiException that carries its OkHttp Request, and that
 * request's URL contains one of the retriable endpoints, the request is handed to the queue
 * processor. The queue is drained when the network listener reports online or when
 * processQueuedRequests is called, and persistPendingRequests asks the processor to store what
 * remains. Successful results pass through untouched, and errors still reach the subscriber after
 * queuing.
 */
package com.nortadex.britera.framework.core.api.rest.client;

import android.util.Log;

import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.queue.QueuedHttpRequestsProcessor;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

public final class RetriableRxHttpClient implements RxHttpClient {


    /**
     * Substrings compared against the full request URL; a single match makes the request
     * retriable.
     */
    private final Set<String> retriableEndpoints;
    private final RxHttpClient origin;
    private final QueuedHttpRequestsProcessor queuedRequestsProcessor;

    /**
     * Registers the network listener during construction, so networkStatusManager is dereferenced
     * here; no other argument is checked.
     */
    public RetriableRxHttpClient(RxHttpClient client, Set<String> retriableEndpoints, QueuedHttpRequestsProcessor processor, NetworkStatusManager networkStatusManager) {
        this.origin = client;
        this.retriableEndpoints = retriableEndpoints;
        this.queuedRequestsProcessor = processor;
        networkStatusManager.addNetworkStatusChangeListener(new NetworkStatusManager.OnNetworkStatusChangeListener() {
            @Override
            public void onNetworkStatusChanged(NetworkStatusManager.NetworkStatus networkStatus) {
                Log.d("RetriableRxHttpClient", "onNetworkStatusChanged");
                // Only an online status starts a drain; going offline does nothing.
                if (networkStatus.isOnline()) {
                    queuedRequestsProcessor.processQueue();
                }
            }
        });
    }

    @Override
    public <E> Single<E> get(HttpUrl url, QueryParams queryParams, Map<String, String> headers, JsonResponseToEntityConverter<E> jsonConverter, ApiCallErrorHandler errorHandler) {
        // The hook runs as a side effect, so the subscriber still receives the failure even when
        // the request has been queued.
        return origin.get(url, queryParams, headers, jsonConverter, errorHandler)
                .doOnError(
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                enqueueRequestOnErrorIfNecessary(throwable);
                            }
                        }
                );
    }

    @Override
    public <E> Single<E> post(HttpUrl url, JsonSerializable jsonSerializable, Map<String, String> headers, JsonResponseToEntityConverter<E> jsonConverter, ApiCallErrorHandler errorHandler) {
        return origin.post(url, jsonSerializable, headers, jsonConverter, errorHandler)
                .doOnError(
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                enqueueRequestOnErrorIfNecessary(throwable);
                            }
                        }
                );
    }

    @Override
    public Completable post(HttpUrl url, JsonSerializable jsonSerializable, Map<String, String> headers, ApiCallErrorHandler errorHandler) {
        return origin.post(url, jsonSerializable, headers, errorHandler)
                .doOnError(
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                enqueueRequestOnErrorIfNecessary(throwable);
                            }
                        }
                );
    }

    @Override
    public Completable post(HttpUrl url, RequestBody requestBody, Map<String, String> headers, ApiCallErrorHandler errorHandler) {
        return origin.post(url, requestBody, headers, errorHandler)
                .doOnError(
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                enqueueRequestOnErrorIfNecessary(throwable);
                            }
                        }
                );
    }

    /**
     * Returns without queuing in three cases: the error is not a RestApiException, no Request is
     * attached, or the URL matches no retriable endpoint.
     */
    private void enqueueRequestOnErrorIfNecessary(Throwable throwable) {
        Log.d("enqueueRequestOnError", throwable.getMessage(), throwable);

        if (!(throwable instanceof RestApiException)) {
            return;
        }

        RestApiException restApiException = (RestApiException) throwable;

        // Without the original Request there is nothing to replay, so the failure is only logged.
        if (restApiException.getRequest().isAbsent()) {
            return;
        }

        final Request request = (Request) restApiException.getRequest().get();
        Log.d("enqueueRequestOnError", StringUtils.defaultString(request.toString()));

        if (isRetryRequestOnFail(request)) {
            Log.d("enqueueRequestOnError", "adding request...");
            queuedRequestsProcessor.enqueueRequest(request);
        }
    }

    private boolean isRetryRequestOnFail(final Request request) {
        return IterableUtils.matchesAny(
                retriableEndpoints,
                new Predicate<String>() {
                    @Override
                    public boolean evaluate(String endpoint) {
                        return StringUtils.contains(request.url().toString(), endpoint);
                    }
                }
        );
    }

    /**
     * BriteraHttpClient.persistPendingRequests delegates to this method, which passes the call on
     * to the processor.
     */
    public void persistPendingRequests() {
        queuedRequestsProcessor.persistPendingRequests();
    }

    public void processQueuedRequests() {
        queuedRequestsProcessor.processQueue();
    }
}
