/*
 * Keeps a FIFO deque of HTTP requests to resend later, rejects duplicates by URL signature, and
 * stores the deque through AppDataStorage between runs. Loading goes loadPersisted, then
 * loadFromJson, then readPersistedRequests, which rebuilds each request with RequestMarshaller;
 * persist does the reverse through toJson. retryLatestRequest takes the head and sends it through
 * okhttp, and on an error queueRequestRetry puts it back at the tail until its retry count runs
 * out. The deque is the shared state, and every method that touches it holds the instance lock,
 * either directly or through a synchronized caller.
 */
package com.nortadex.britera.framework.core.api.rest.queue;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.storage.AppDataStorage;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public final class HttpRequestsQueue {

    private static final String TAG = HttpRequestsQueue.class.getCanonicalName();

    private final Deque<QueuedHttpRequest> queue;

    private final RequestMarshaller requestMarshaller;

    public static HttpRequestsQueue loadFromJson(final Optional<JsonObject> requestsJson, final Gson gson) {

        // An absent stored object gives an empty queue instead of an error.
        final Deque<QueuedHttpRequest> queue = requestsJson.isPresent()
                ? readPersistedRequests(gson, requestsJson.get())
                : new ArrayDeque<QueuedHttpRequest>();

        return new HttpRequestsQueue(queue, gson);
    }

    public static HttpRequestsQueue loadPersisted(final AppDataStorage dataStorage, final Gson gson) {
        return loadFromJson(dataStorage.getRequestsQueue(), gson);
    }

    private static Deque<QueuedHttpRequest> readPersistedRequests(final Gson gson, final JsonObject json) {
        final Deque<QueuedHttpRequest> queue = new ArrayDeque<>();
        // The keys are URL signatures and are not read back. Only object values are rebuilt, so a
        // non-object entry is skipped without a log. Queue order follows the stored object's entry
        // order.
        for (final Map.Entry<String, JsonElement> methodUrlRequestPair : json.entrySet()) {
            final JsonElement jsonElement = methodUrlRequestPair.getValue();
            if (jsonElement.isJsonObject()) {
                try {
                    queue.offerLast(QueuedHttpRequest.wrap(new RequestMarshaller(gson).fromJson(jsonElement.getAsJsonObject())));
                } catch (final Exception e) {
                    Log.e(TAG, "Could not parse persisted request", e);
                }
            }
        }
        return queue;
    }

    private HttpRequestsQueue(final Deque<QueuedHttpRequest> queue, final Gson gson) {
        this.queue = queue;
        requestMarshaller = new RequestMarshaller(gson);
    }

    /**
     * Wraps the candidate so the comparison uses the same URL-hash signature as the stored
     * entries. Two requests to one URL with different methods or bodies therefore count as
     * duplicates.
     */
    private boolean isAlreadyQueued(final Request what) {
        return IterableUtils.matchesAny(queue, new Predicate<QueuedHttpRequest>() {
            @Override
            public boolean evaluate(final QueuedHttpRequest queuedRequest) {
                return queuedRequest.equals(QueuedHttpRequest.wrap(what));
            }
        });
    }

    /**
     * Callers check this before retryLatestRequest, which fails its state check on an empty queue.
     */
    synchronized boolean hasPendingRequests() {
        return !queue.isEmpty();
    }

    synchronized void enqueueRequest(final Request request) {
        if (!isAlreadyQueued(request)) {
            Log.d(TAG, "size: " + queue.size());
            Log.d(TAG, "enqueue request: " + request.toString());
            // New requests go to the tail and start with a retry count of zero.
            queue.offerLast(QueuedHttpRequest.wrap(request));
        }
    }

    synchronized void retryLatestRequest(final OkHttpClient okHttpClient, final Callback outerCallback) {
        Preconditions.checkState(hasPendingRequests(), "There are no waiting requests in the queue.");

        // The request leaves the deque before the call starts, so while it is in flight an enqueue
        // of the same URL is accepted as new.
        final QueuedHttpRequest requestFromHead = queue.pollFirst();
        Log.d(TAG, "size: " + queue.size());
        Log.d(TAG, "dequeue request: " + requestFromHead.toString());
        // okhttp calls these callbacks later on its own thread, after this method has returned and
        // released the lock.
        requestFromHead.retry(okHttpClient, new Callback() {
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response.isSuccessful()) {
                    outerCallback.onResponse(call, response);
                } else {
                    //put back in queue - when error
                    response.close();
                    // A non-2xx response was closed just above because outerCallback receives only
                    // an IOException that carries the code. The request is requeued before the
                    // failure callback, so by the time onFailure runs it is already back in the
                    // deque.
                    queueRequestRetry(requestFromHead);
                    outerCallback.onFailure(call, new IOException("Response was not successful. ResponseCode: " + response.code()));
                }
            }

            @Override
            public void onFailure(final Call call, final IOException e) {
                //put back in queue - when error
                queueRequestRetry(requestFromHead);
                outerCallback.onFailure(call, e);
            }
        });
    }

    /**
     * Synchronized because it runs on okhttp's callback thread. With MAX_NUMBER_OF_RETRIES at 3,
     * the counter goes 0 to 1 and 1 to 2 with the request requeued each time, then 2 to 3 drops it
     * without notice.
     */
    private synchronized void queueRequestRetry(final QueuedHttpRequest request) {
        request.increaseRetriesCounter();
        if (!request.isExhaustedRetries()) {
            queue.offerLast(request);
        }
    }

    /**
     * Not synchronized itself; the snapshot is taken under the lock inside toJson, and the storage
     * calls run outside it.
     */
    public void persist(final AppDataStorage dataStorage) {
        try {
            final JsonObject queueJson = toJson(requestMarshaller);
            // If toJson throws, this clear is never reached and the old stored queue stays. An
            // empty queue leaves storage cleared and writes nothing.
            dataStorage.clearRequestQueue();
            if (queueJson.size() != 0) {
                dataStorage.saveRequestsQueue(new JsonSerializable.Just(queueJson));
            }
        } catch (final Exception e) {
            Log.e(TAG, "Could not persist enqueued requests.", e);
        }
    }

    private synchronized JsonObject toJson(final RequestMarshaller marshaller) throws Exception {
        final JsonObject json = new JsonObject();
        for (final QueuedHttpRequest request : queue) {
            // Keyed by signature, so entries sharing a URL hash would overwrite each other in the
            // JSON and the last one would be kept.
            json.add(request.getSignature(), request.toJson(marshaller));
        }
        return json;
    }
}
