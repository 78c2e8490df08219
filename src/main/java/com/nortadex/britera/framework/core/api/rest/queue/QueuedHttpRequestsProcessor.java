package com.nortadex.britera.framework.core.api.rest.queue;

import android.util.Log;

import com.google.gson.Gson;
import com.nortadex.britera.framework.core.api.storage.AppDataStorage;
import com.nortadex.britera.framework.core.manager.NetworkStatusManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Owns the queue of failed requests to retriable URLs. The queue persisted by an earlier run is
 * loaded on construction; persistPendingRequests saves it again (encrypted, in AppDataStorage).
 * processQueue replays the queued requests one after another while the device is online.
 */
public final class QueuedHttpRequestsProcessor {

    private static final String TAG = QueuedHttpRequestsProcessor.class.getSimpleName();

    private final OkHttpClient okHttpClient;
    private final NetworkStatusManager networkStatusManager;
    private final AppDataStorage dataStorage;
    /**
     * Guarded by this processor: requests are queued from the main thread and replay results
     * arrive on OkHttp's threads.
     */
    private final HttpRequestsQueue queue;

    public QueuedHttpRequestsProcessor(final OkHttpClient okHttpClient,
                                       final Gson gson,
                                       final NetworkStatusManager networkStatusManager,
                                       final AppDataStorage dataStorage) {
        this.okHttpClient = okHttpClient;
        this.networkStatusManager = networkStatusManager;
        this.dataStorage = dataStorage;
        this.queue = HttpRequestsQueue.loadPersisted(dataStorage, gson);
    }

    /**
     * A request whose URL is already queued is ignored (see HttpRequestsQueue.enqueueRequest).
     */
    public synchronized void enqueueRequest(final Request request) {
        queue.enqueueRequest(request);
    }

    /**
     * Sends the oldest queued request; each success sends the next one. The first failure ends the
     * run: the failed request goes back to the tail with one more retry counted, and waits for the
     * next run (going online again, or the next explicit call). Nothing is sent while offline.
     */
    public synchronized void processQueue() {
        if (networkStatusManager.isOffline() || !queue.hasPendingRequests()) {
            return;
        }
        queue.retryLatestRequest(okHttpClient, new Callback() {
            @Override
            public void onResponse(final Call call, final Response response) {
                Log.d(TAG, "replayed request: " + call.request());
                response.close();
                processQueue();
            }

            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.d(TAG, "replay failed: " + call.request(), e);
            }
        });
    }

    public synchronized void persistPendingRequests() {
        queue.persist(dataStorage);
    }
}
