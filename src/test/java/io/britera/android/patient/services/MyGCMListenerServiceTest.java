/*
 * Tests the app's GCM listener service under Robolectric. Each message is built as a RECEIVE
 * intent whose extras carry the message data, and the notification the service posts is read back
 * under id 1 from the shadowed NotificationManager. Each test starts from a reset server and a
 * device from Flows.signedIn, which tearDown closes. One test taps the posted notification and
 * checks the main screen and the outside VIEW intent for the pushed URL. The other checks which
 * messages post nothing.
 */
package io.britera.android.patient.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.modules.main.PatientMainActivity;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MyGCMListenerServiceTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        StandInServer.start().reset();
        device = Flows.signedIn("patient@example.com");
    }

    @After
    public void tearDown() {
        device.close();
    }

    /** A GCM message, as GCM hands it to the app's listener service. */
    private void deliver(String from, String... keysAndValues) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", from);
        // Extras come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key; e.g. ("message", "Hi") puts message=Hi.
        for (int i = 0; i < keysAndValues.length; i += 2) receive.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        // startCommand(0, 1) runs onStartCommand with the intent given to buildService, so the
        // service handles exactly this one message.
        Robolectric.buildService(MyGCMListenerService.class, receive).create().startCommand(0, 1);
        device.settle();
    }

    private Notification appNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 is the notification the app posts; the shadow's map lookup gives null when nothing
        // was posted under it, which the second test relies on.
        return Shadows.shadowOf(nm).getNotification(1);
    }

    @Test
    public void messageShowsTheAppNotificationWhoseTapOpensMainWithTheUrl() throws Exception {
        deliver("1234567890", "message", "Your results are ready", "pinpoint.url", "https://example.org/results");

        Notification n = appNotification();
        assertEquals("Your results are ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent is how the test taps the notification.
        n.contentIntent.send();
        device.follow();
        assertEquals(PatientMainActivity.class, device.current().getClass());
        assertEquals(Intent.ACTION_VIEW, device.startedOutside().get(0).getAction());
        assertEquals("https://example.org/results", device.startedOutside().get(0).getDataString());
    }

    @Test
    public void onlyDirectMessagesWithTextOrAManualPushPostTheNotification() {
        deliver("/topics/global", "message", "For everyone");
        deliver("1234567890", "note", "no text");
        // Neither the topic message nor the direct message without message text may have posted
        // notification 1.
        assertNull(appNotification());

        // A manual push needs no message text and still posts, titled with the app name.
        deliver("1234567890", "source", "manual_push");
        assertEquals("Britera", appNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
