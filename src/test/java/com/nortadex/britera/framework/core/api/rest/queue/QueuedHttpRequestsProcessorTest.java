/*
 * Robolectric tests of the offline request queue. With connectivity reported as down, a POST fails
 * with NoNetworkException yet is kept, and a later connectivity broadcast delivers it to
 * StandInServer. In the second test, the queue is persisted to shared preferences, checked to hold
 * neither its path nor its message in plain text, and replayed by a newly built
 * QueuedHttpRequestsProcessor. Network state is set through Robolectric's ConnectivityManager
 * shadow, and the server's feedbacks are polled while the main looper is pumped.
 */
package com.nortadex.britera.framework.core.api.rest.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.rest.exception.NoNetworkException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.preferences.AppPreferences;
import io.reactivex.observers.TestObserver;

import java.time.Duration;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QueuedHttpRequestsProcessorTest {

    @Test
    public void aFailedRetriablePostIsQueuedAndReplayedWhenBackOnline() {
        StandInServer server = StandInServer.start();
        server.reset();
        PatientApp app = PatientApp.getInstance();
        // Going offline with a broadcast lets connectivity receivers learn of it before the
        // request is made.
        setOnline(app, false, true);

        TestObserver<Void> post = await(app.getHttpClient().post(ApiService.SlsV1, "patient/call/feedback", feedback("Kind nurse")).test());
        // The caller sees the failure even though the request is held for replay.
        assertTrue(post.errors().get(0) instanceof NoNetworkException);
        assertTrue(server.feedbacks().isEmpty());

        // Coming back online with a broadcast starts the replay. The loop then waits up to 200
        // idles, about 5 s of sleeping.
        setOnline(app, true, true);
        for (int i = 0; i < 200 && server.feedbacks().isEmpty(); i++) {
            idle();
        }
        assertEquals(1, server.feedbacks().size());
        assertEquals("Kind nurse", server.feedbacks().get(0).message);
        // The rating of 4 set in feedback() arrives unchanged, so the body was replayed as sent.
        assertEquals(4, server.feedbacks().get(0).rating);
    }

    @Test
    public void theQueueIsPersistedEncryptedAndReplayedByTheNextRun() {
        StandInServer server = StandInServer.start();
        server.reset();
        PatientApp app = PatientApp.getInstance();
        setOnline(app, false, true);
        // The result is not checked; the POST only needs to end up queued.
        await(app.getHttpClient().post(ApiService.SlsV1, "patient/call/feedback", feedback("Saved for later")).test());

        app.getHttpClient().persistPendingRequests();

        // The raw preferences map is searched as text. Neither the path nor the message appearing
        // means the queue was not stored in clear.
        String onDisk = app.getSharedPreferences("PATIENT_SHARED_PREFERENCE_KEY", 0).getAll().toString();
        assertFalse(onDisk.contains("patient/call/feedback"));
        assertFalse(onDisk.contains("Saved for later"));
        // the next run of the app loads the queue from its storage and replays it when asked
        setOnline(app, true, false);
        // A new processor with its own OkHttpClient and a new AppPreferences reads the queue back
        // from storage, as a later run of the app would.
        new QueuedHttpRequestsProcessor(new OkHttpClient(), app.getGson(), app.getNetworkStatusManager(),
                new AppPreferences(app, app.getGson())).processQueue();
        for (int i = 0; i < 200 && server.feedbacks().isEmpty(); i++) {
            idle();
        }
        assertEquals("Saved for later", server.feedbacks().get(0).message);
    }

    /**
     * Builds the JSON feedback body: a token, the given message and a fixed rating of 4.
     */
    private static JsonSerializable feedback(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("token", "auth-token-patient");
        body.addProperty("message", message);
        body.addProperty("rating", 4);
        return new JsonSerializable.Just(body);
    }

    @SuppressWarnings("deprecation")
    private static void setOnline(PatientApp app, boolean online, boolean broadcast) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        }
    }

    /**
     * One pump advances the main looper by 25 ms and sleeps 25 ms so that work on other threads
     * can progress. An interrupt is re-flagged rather than swallowed.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Idles up to 400 times, about 10 s of sleeping, and returns the observer even if it never
     * terminated.
     */
    private static <T> TestObserver<T> await(TestObserver<T> observer) {
        for (int i = 0; i < 400 && !observer.isTerminated(); i++) {
            idle();
        }
        return observer;
    }
}
