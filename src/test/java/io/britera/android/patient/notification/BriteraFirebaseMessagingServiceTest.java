/*
 * Robolectric tests for BriteraFirebaseMessagingService check what it posts to the
 * NotificationManager and how it works with an open PWAActivity. Before each test the server is
 * reset, Braze runs in mock-network mode and all PWA permissions are granted. deliver builds a
 * push bundle the way Firebase would and passes it to a newly created service; posted() reads what
 * the shadow NotificationManager holds. The tests show that pushes without "_ab" are dropped and
 * that a push for the conversation open in the PWA is not shown. The open conversation is tracked
 * through BriteraApplication.Companion's baseUrl property, which tearDown clears so it cannot leak
 * into the next test. A new token is passed to the page's JavaScript only when it differs from the
 * stored one.
 */
package io.britera.android.patient.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import host.Device;
import io.britera.android.patient.BriteraApplication;
import io.britera.android.patient.pwa.view.PWAActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BriteraFirebaseMessagingServiceTest {

    /**
     * BASE is the expected prefix of every PWA page URL; a push's click_action is resolved against
     * it.
     */
    static final String BASE = "http://localhost:8089/pwa/";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Device device = new Device();

    @Before
    public void startUp() {
        StandInServer.start().reset();
        // Turns off Braze network traffic so pushes can be handled without contacting its servers.
        com.braze.Braze.enableMockNetworkRequestsAndDropEventsMode();
        // Runs the work already queued on the main looper so that start-up finishes before the
        // test begins.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        device.close();
        // baseUrl lives on the application's companion object and outlives the device. It is
        // cleared so that one test's open conversation cannot suppress another test's push.
        BriteraApplication.Companion.setBaseUrl(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A push as Firebase delivers it to the app's service. */
    private void deliver(boolean fromBraze, String conversation) {
        Bundle data = new Bundle();
        // The "_ab" key marks a Braze push; aPushNotFromBrazeIsDropped shows that without it
        // nothing is posted.
        if (fromBraze) data.putString("_ab", "true");
        data.putString("t", "Dr. Lee");
        data.putString("a", "You have a new message");
        // The conversation value is put into click_action as is. This lets callers append more
        // query parameters, as "c-9&from=push" does.
        data.putString("extra", "{\"click_action\":\"chat?conversationId=" + conversation + "\",\"type\":\"chat\"}");
        // Each delivery uses a newly created service instance, so nothing kept in one service
        // object carries over to the next delivery.
        BriteraFirebaseMessagingService service = Robolectric.buildService(BriteraFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        device.settle();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void brazePushPostsANotificationWhoseTapOpensThePwaOnBasePlusUrl() throws Exception {
        deliver(true, "c-9");
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        // Braze pushes are posted on the channel whose id is read from notification_channel_id.
        assertEquals(app.getString(io.britera.android.patient.R.string.notification_channel_id), n.getChannelId());
        // Opens the intent saved in the notification's content intent, as if the user had tapped
        // it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        device.open(tap);
        assertTrue(device.current() instanceof PWAActivity);
        // The tap loads BASE followed by click_action, for example BASE +
        // "chat?conversationId=c-9".
        assertEquals(BASE + "chat?conversationId=c-9",
                shadowOf(((PWAActivity) device.current()).getWebView()).getLastLoadedUrl());
    }

    /** The PWA opened on url, and its WebView starting that page. */
    private android.webkit.WebView openPage(String url) throws Exception {
        device.open(new Intent(app, PWAActivity.class).putExtra("url", url));
        android.webkit.WebView web = ((PWAActivity) device.current()).getWebView();
        // The shadow WebView loads no page, so onPageStarted is called by hand with the last
        // loaded URL. Calling it is what records the open conversation.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        return web;
    }

    @Test
    public void theSamePushWhileItsConversationIsOpenPostsNothing() throws Exception {
        openPage("chat?conversationId=c-9");
        // After the page starts, getBaseUrl holds the conversation id "c-9", not a URL.
        assertEquals("c-9", BriteraApplication.Companion.getBaseUrl());
        deliver(true, "c-9");
        // The failure message shows the extras of any notification that was posted anyway.
        assertEquals(posted().isEmpty() ? "" : String.valueOf(posted().get(0).extras), 0, posted().size());
        // A push for another conversation is still posted while c-9 is open.
        deliver(true, "c-10");
        assertEquals(1, posted().size());
    }

    @Test
    public void theOpenConversationIsReadFromItsParameterWhereverItStands() throws Exception {
        // conversationId is not the first query parameter here, yet it is still found.
        android.webkit.WebView web = openPage("chat?from=push&conversationId=c-9");
        assertEquals("c-9", BriteraApplication.Companion.getBaseUrl());
        // The pushed URL has another parameter after the id, and it still matches c-9, so nothing
        // is posted.
        deliver(true, "c-9&from=push");
        assertEquals(0, posted().size());
        // Navigation inside the page reported through doUpdateVisitedHistory updates the open
        // conversation to c-10 without a new page start.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, BASE + "chat?list&conversationId=c-10", false);
        assertEquals("c-10", BriteraApplication.Companion.getBaseUrl());
    }

    @Test
    public void aPushNotFromBrazeIsDropped() {
        deliver(false, "c-9");
        assertEquals(0, posted().size());
    }

    @Test
    public void aNewTokenIsRegisteredWithThePageOnlyWhenItDiffers() throws Exception {
        device.open(new Intent(app, PWAActivity.class));
        PWAActivity pwa = (PWAActivity) device.current();
        BriteraFirebaseMessagingService service = Robolectric.buildService(BriteraFirebaseMessagingService.class).create().get();
        // A new token is sent to the page as handleDeviceTokenRegistration with a JSON body, and
        // it is saved in the "Britera" preferences under firebase_device_token.
        service.onNewToken("fcm-token-2");
        device.settle();
        assertEquals("handleDeviceTokenRegistration('{\"device_token\":\"fcm-token-2\",\"device_type\":\"Android\"}')",
                shadowOf(pwa.getWebView()).getLastEvaluatedJavascript());
        assertEquals("fcm-token-2", pwa.getSharedPreferences("Britera", 0).getString("firebase_device_token", null));
        // changeLanguage makes onLanguageSwitch the last script. The same token sent again then
        // evaluates nothing new, so the last script is still onLanguageSwitch.
        pwa.handleNativeAction("changeLanguage", null);
        service.onNewToken("fcm-token-2");
        device.settle();
        assertTrue(shadowOf(pwa.getWebView()).getLastEvaluatedJavascript().startsWith("onLanguageSwitch"));
    }
}
