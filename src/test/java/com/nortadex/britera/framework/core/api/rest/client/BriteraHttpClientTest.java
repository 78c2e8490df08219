/*
 * Robolectric tests that drive the app's HTTP client against StandInServer. After sign-in, the
 * stored id token is replaced with one that has already expired, and both a GET and a POST must
 * still succeed, so the client has to refresh the token before sending. The second test sends a
 * request with no one signed in and expects the error body to become a typed error code that also
 * reaches a registered global error handler. Rx results are awaited by pumping Robolectric's main
 * looper.
 */
package com.nortadex.britera.framework.core.api.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiException;
import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverterUsingGson;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.model.Auth0Data;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.model.PatientUserSession;
import io.britera.android.patient.model.entity.PatientLoginRequest;
import io.reactivex.observers.TestObserver;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BriteraHttpClientTest {

    @Test
    public void authenticatedGetAndPostRefreshAnExpiredIdTokenFirst() {
        StandInServer server = StandInServer.start();
        server.reset();
        PatientApp app = PatientApp.getInstance();
        PatientUserSession session = app.getUserSession();
        // Sign-in must finish before the token is expired, because expireIdToken reads the
        // signed-in user and its refresh token.
        await(session.signIn(new PatientLoginRequest("patient@example.com", "Passw0rd!", new Token("device-1"))).test()).assertNoErrors();

        expireIdToken(session);
        TestObserver<JsonObject> get = await(app.getHttpClient().get(ApiService.SlsV2, "user/user", QueryParams.empty(),
                new JsonResponseToEntityConverterUsingGson<>(app.getGson(), JsonObject.class)).test());
        get.assertNoErrors();
        // The returned body mentions the signed-in account, so the request was authorised once the
        // token had been refreshed.
        assertTrue(get.values().get(0).toString().contains("patient@example.com"));
        Auth0Data refreshed = session.getUser().get().getAuthData().get();
        // The session now holds a different, unexpired token, so the client wrote the refreshed
        // token back into the user session.
        assertNotEquals(EXPIRED_ID_TOKEN, refreshed.getIdToken().get());
        assertFalse(refreshed.isTokenExpired());

        // The token is expired again so that the POST path must also refresh before sending.
        expireIdToken(session);
        JsonObject body = new JsonObject();
        body.addProperty("deviceToken", "device-2");
        await(app.getHttpClient().post(ApiService.SlsV2, "user/new-session", new JsonSerializable.Just(body)).test()).assertComplete();
        // The server's record of the user holds device-2, which shows the POST body reached it.
        assertEquals("device-2", server.users().stream().filter(u -> u.email.equals("patient@example.com")).findFirst().get().deviceToken);
    }

    @Test
    public void anApiErrorBodyBecomesItsErrorCodeAndReachesTheGlobalHandlers() {
        StandInServer.start().reset();
        BriteraHttpClient client = PatientApp.getInstance().getHttpClient();
        List<BriteraApiException> heard = new ArrayList<>();
        // The method reference is kept in a variable so that the same instance can be removed
        // afterwards.
        BriteraHttpClient.ErrorResponseHandler handler = heard::add;
        client.addGlobalErrorResponseHandler(handler);

        // no one is signed in: the request carries no bearer token
        TestObserver<JsonObject> get = await(client.get(ApiService.SlsV2, "user/user", QueryParams.empty(),
                new JsonResponseToEntityConverterUsingGson<>(client.getGson(), JsonObject.class)).test());
        // The handler is removed right after the request so that it hears only this request's
        // error.
        client.removeGlobalErrorResponseHandler(handler);

        Throwable error = get.errors().get(0);
        assertTrue(BriteraApiRubyV3Exception.isOfErrorCode(error, BriteraErrorCode.NoAccessToken));
        // Exactly one notification, carrying the same exception object the observer received.
        assertEquals(1, heard.size());
        assertEquals(error, heard.get(0));
    }

    /** An unsigned JWT that expired an hour ago, with the refresh token kept. */
    private static final String EXPIRED_ID_TOKEN = jwt(System.currentTimeMillis() / 1000 - 3600);

    /**
     * Replaces only the id token, keeps the current refresh token and passes null as the third
     * argument. The user is then saved back through updateUser so the client reads the expired
     * token.
     */
    private static void expireIdToken(PatientUserSession session) {
        User user = session.getUser().get();
        user.setAuthData(new Auth0Data(EXPIRED_ID_TOKEN, user.getAuthData().get().getRefreshToken().get(), null));
        session.updateUser(user);
    }

    /**
     * Builds header.payload. with both parts base64url-encoded without padding and an empty
     * signature after the last dot. The payload carries exp in epoch seconds plus an email claim;
     * for example, exp 1700 encodes {"exp":1700,...}.
     */
    private static String jwt(long exp) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"exp\":" + exp + ",\"email\":\"patient@example.com\"}").getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /**
     * Polls up to 400 rounds of 25 ms looper time plus a 25 ms sleep, about 10 s of wall time. It
     * returns the observer whether or not it terminated, and an interrupt stops the wait early.
     */
    static <T> TestObserver<T> await(TestObserver<T> observer) {
        for (int i = 0; i < 400 && !observer.isTerminated(); i++) {
            // Robolectric's main looper runs posted tasks only when idled, so without this,
            // callbacks posted to the main thread would never run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                break;
            }
        }
        return observer;
    }
}
