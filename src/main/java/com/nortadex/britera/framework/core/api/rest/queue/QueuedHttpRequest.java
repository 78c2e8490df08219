/*
 * Wraps one okhttp Request with a retry counter for HttpRequestsQueue. retry sends the request
 * asynchronously and refuses once the counter reaches three, and the queue raises the counter
 * after each failure. Equality and hashing use only the URL's hashCode as a decimal string, so
 * method, headers and body never affect them.
 */
package com.nortadex.britera.framework.core.api.rest.queue;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Preconditions;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

final class QueuedHttpRequest {

    private static final int MAX_NUMBER_OF_RETRIES = 3;

    static QueuedHttpRequest wrap(final Request request) {
        return new QueuedHttpRequest(request);
    }

    private final Request retriableRequest;

    /**
     * Starts at zero and is changed only by increaseRetriesCounter, which HttpRequestsQueue calls
     * after each failed attempt.
     */
    private int amountOfRetries;

    private QueuedHttpRequest(final Request retriableRequest) {
        this.retriableRequest = retriableRequest;
        amountOfRetries = 0;
    }

    void increaseRetriesCounter() {
        amountOfRetries++;
    }

    boolean isExhaustedRetries() {
        return amountOfRetries >= MAX_NUMBER_OF_RETRIES;
    }

    void retry(final OkHttpClient okHttpClient, final Callback callback) {
        // HttpRequestsQueue never requeues an exhausted request, so requests taken from the queue
        // pass this check.
        Preconditions.checkState(!isExhaustedRetries(), "Retries counter for this request has been exhausted.");

        final Call call = okHttpClient.newCall(retriableRequest);
        // enqueue returns at once, and the callback runs later on okhttp's dispatcher thread.
        call.enqueue(callback);
    }

    String getSignature() {
        // This string is both the equality key and the key under which the request is persisted.
        return String.valueOf(retriableRequest.url().hashCode());
    }

    JsonObject toJson(final RequestMarshaller marshaller) throws Exception {
        return marshaller.toJson(retriableRequest);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final QueuedHttpRequest that = (QueuedHttpRequest) o;

        return StringUtils.equals(getSignature(), that.getSignature());
    }

    @Override
    public int hashCode() {
        return getSignature().hashCode();
    }
}
