/*
 * Robolectric tests for MyFirebaseMessagingService run on an already signed-in device. They check
 * when the service posts its own notification, with id 1, and what a token refresh does to the
 * Pinpoint device token. deliver turns key-value pairs into a data message with a fixed sender,
 * passes it to a newly created service and settles the device. appNotification reads notification
 * 1 from the shadow NotificationManager. The tests show that a "default" text sent while the app
 * is in the background produces that notification and that tapping it brings back the running main
 * activity. Foreground, system-displayed and Pinpoint messages post nothing.
 */
package io.britera.android.patient.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.R;
import standin.server.StandInServer;

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        StandInServer.start().reset();
        // The signed-in device's current activity is the main screen, which the background test
        // keeps in order to compare against later.
        device = Flows.signedIn("patient@example.com");
    }

    @After
    public void tearDown() {
        device.close();
    }

    private MyFirebaseMessagingService service() {
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** An FCM message, as Firebase hands it to the app's messaging service. */
    private void deliver(String... keysAndValues) {
        Bundle data = new Bundle();
        data.putString("from", "1234567890");
        // Arguments are read in pairs, key then value. An odd count makes keysAndValues[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) data.putString(keysAndValues[i], keysAndValues[i + 1]);
        service().onMessageReceived(new RemoteMessage(data));
        device.settle();
    }

    private Notification appNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification id 1; the result is null when nothing was posted under that id, and
        // messagesShownElsewherePostNoAppNotification relies on that.
        return Shadows.shadowOf(nm).getNotification(1);
    }

    @Test
    public void messageInTheBackgroundShowsTheAppNotificationWhoseTapOpensMain() throws Exception {
        android.app.Activity main = device.current();
        // Sends the app to the background before the message arrives, which is the case that posts
        // the notification.
        device.home();
        deliver("default", "Time for a check-up");

        Notification n = appNotification();
        assertEquals("Time for a check-up", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), n.getChannelId());
        // The tap intent carries from_notification=true.
        assertTrue(Shadows.shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("from_notification", false));
        // Sending the content intent must return to the same main instance rather than a new one.
        n.contentIntent.send();
        device.follow();
        assertSame(main, device.current()); // the running main comes back to the front
    }

    @Test
    public void messagesShownElsewherePostNoAppNotification() {
        // With the app in the foreground, a "default" text posts no notification.
        deliver("default", "While the app is open");
        device.home();
        // Messages marked gcm.n.e=1 and Pinpoint campaign messages post nothing even in the
        // background, although they also carry "default".
        deliver("gcm.n.e", "1", "gcm.n.body", "Shown by the system", "default", "ignored");
        deliver("pinpoint.notification.body", "A campaign", "default", "ignored");
        assertNull(appNotification());
    }

    @Test
    public void tokenRefreshRegistersWithGcmAgain() {
        NotificationClient pinpoint = AwsMobileClient.defaultMobileClient().getPinpointManager().getNotificationClient();
        String token = pinpoint.getDeviceToken();
        // The token is cleared first, so the assertion shows that after onNewToken the client
        // again holds the token it had before.
        pinpoint.registerDeviceToken(null);

        service().onNewToken("fcm-token-2");
        device.settle();
        assertEquals(token, pinpoint.getDeviceToken());
    }
}
