/*
 * Checks the analytics that a sign-in and then going home produce. It clears the events logged so
 * far by Firebase and Answers and the Fabric kit's user flag, then signs in. It checks that the
 * last Firebase event is a HomeScreen page_open and that a Pinpoint session start is recorded.
 * After going home, it checks that the session stop was submitted, the recorded list is empty and
 * the first Answers event is the one for opening without a call.
 */
package io.britera.android.patient.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.services.AwsMobileClient;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void homeIsReportedAndThePinpointSessionFollowsForegroundAndBackground() throws Exception {
        // reset returns the server to its seeded state, so the sign-in below meets the known
        // account.
        StandInServer.start().reset();
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // These instances live across tests, so they are cleared first; the later checks then see
        // only this test's events.
        firebase.clearLoggedEvents();
        Answers.getInstance().clearLoggedEvents();
        FabricAnalyticsKit.instance.setUserCalled(false);
        AnalyticsClient pinpoint = AwsMobileClient.defaultMobileClient().getPinpointManager().getAnalyticsClient();

        Device device = Flows.signedIn("patient@example.com");
        List<FirebaseAnalytics.LoggedEvent> pages = firebase.getLoggedEvents();
        // Only the last event is checked, because the sign-in screens can log pages before home.
        assertEquals("page_open", pages.get(pages.size() - 1).name);
        assertEquals("HomeScreen", pages.get(pages.size() - 1).params.getString("screen_name"));
        List<String> recorded = pinpoint.getRecordedEventTypes();
        assertEquals("_session.start", recorded.get(recorded.size() - 1));

        device.home();
        List<String> submitted = pinpoint.getSubmittedEventTypes();
        assertEquals("_session.stop", submitted.get(submitted.size() - 1));
        // An empty recorded list after the stop was submitted shows the recorded events were sent
        // on, not kept.
        assertTrue(pinpoint.getRecordedEventTypes().isEmpty());
        // Index 0 is the first Answers event since the clear at 338.
        assertEquals("Opening the app but not making a call", Answers.getInstance().getLoggedEvents().get(0).getEventName());
        device.close();
    }
}
