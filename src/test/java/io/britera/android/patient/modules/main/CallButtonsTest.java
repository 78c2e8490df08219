package io.britera.android.patient.modules.main;

import static io.britera.android.patient.Flows.dialogButton;
import static io.britera.android.patient.Flows.dialogText;
import static io.britera.android.patient.Flows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.britera.framework.core.ui.screen.FeedbackScreen;
import com.nortadex.britera.framework.core.ui.screen.VideoConferenceScreen;
import com.nortadex.britera.framework.core.ui.screen.WaitingScreen;
import com.twilio.video.Video;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.R;
import io.britera.android.patient.modules.home.PatientHomeScreen;
import io.britera.android.patient.modules.registration.PatientSubscriptionActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

/** The call buttons of the home screen: nurse line, custom phone line and video call, to the stored feedback. */
@RunWith(RobolectricTestRunner.class)
public class CallButtonsTest {

    /**
     * Set by each test once it signs in; tearDown closes it if it was set.
     */
    private Device device;
    private StandInServer server;

    @Before
    public void setUp() {
        // The server is reset before every test so call and feedback lists start empty and index 0
        // is this test's entry.
        server = StandInServer.start();
        server.reset();
        // Camera and microphone are granted up front so video calls get past Android's runtime
        // permission checks.
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Undoes the computation scheduler handler that the timeout test installs, so later tests
        // get real schedulers again.
        RxJavaPlugins.reset();
        // The device is still null when a test fails before signing in.
        if (device != null) device.close();
    }

    @Test
    public void nurseLineDialsTheNurseAndStoresTheFeedback() throws Exception {
        call("patient@example.com", "Nurse Line");

        assertEquals("nurse", server.calls().get(0).kind);
        // startedOutside holds the intents that left the app; the nurse line hands the number to
        // the dialer as a tel: URI.
        assertEquals("tel:1-800-555-0100", device.startedOutside().get(0).getDataString());
        submitFeedback(4);
        assertEquals("nurse", server.feedbacks().get(0).kind);
        // The feedback is tied to the call the server logged, by that call's id.
        assertEquals(server.calls().get(0).id, server.feedbacks().get(0).callId);
        assertEquals(4, server.feedbacks().get(0).rating);
        // After the feedback is sent, the router has returned to the home screen.
        assertEquals(PatientHomeScreen.class, UIRouter.Instance.getCurrentScreen().getClass());
    }

    @Test
    public void nurseLineWithExpiredMembershipOpensTheRenewal() throws Exception {
        expireMembership("patient@example.com");
        call("patient@example.com", "Nurse Line");

        assertTrue(dialogText().contains(device.current().getString(R.string.membership_expired_message)));
        dialogButton(device, AlertDialog.BUTTON_POSITIVE);
        assertEquals(PatientSubscriptionActivity.class, device.current().getClass());
        // The expired check stops the flow before anything is logged or dialled.
        assertTrue(server.calls().isEmpty() && device.startedOutside().isEmpty());
    }

    @Test
    public void customPhoneLineDialsTheRolePhoneAndStoresTheFeedback() throws Exception {
        call("patient@example.com", "Parent Helpline");

        // The call is logged under the role behind the "Parent Helpline" button, and the dial uses
        // that role's own number.
        assertEquals(21, server.calls().get(0).roleId);
        assertEquals("tel:1-800-555-0199", device.startedOutside().get(0).getDataString());
        submitFeedback(5);
        assertEquals("phone", server.feedbacks().get(0).kind);
        assertEquals(server.calls().get(0).id, server.feedbacks().get(0).callId);
        assertEquals(PatientHomeScreen.class, UIRouter.Instance.getCurrentScreen().getClass());
    }

    @Test
    public void videoCallJoinsTheProviderHangsUpAndStoresTheFeedback() throws Exception {
        call("patient@example.com", "Dietitian");

        // A video call waits on WaitingScreen until another participant enters the room.
        assertEquals(WaitingScreen.class, UIRouter.Instance.getCurrentScreen().getClass());
        StandInServer.Call call = server.calls().get(0);
        assertEquals(3, call.roleId);
        // The provider joins the room named from the logged call's id; the true result shows the
        // app created that room.
        assertTrue(Video.joinRemoteParticipant("room-" + call.id, "provider"));
        // Settling lets the join event move the router on to the conference screen.
        device.settle();
        assertEquals(VideoConferenceScreen.class, UIRouter.Instance.getCurrentScreen().getClass());

        tap(device, "call_control_hangup");
        // Hanging up makes the app report an end reason for the call to the server.
        assertNotNull(server.calls().get(0).endReason);
        submitFeedback(3);
        assertEquals("video", server.feedbacks().get(0).kind);
        assertEquals(call.id, server.feedbacks().get(0).callId);
        assertEquals(PatientHomeScreen.class, UIRouter.Instance.getCurrentScreen().getClass());
    }

    @Test
    public void videoCallTheProviderNeverJoinsEndsWithProviderUnavailable() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler the app asks for becomes this TestScheduler, so the provider
        // wait can run on a virtual clock instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        call("patient@example.com", "Lactation Consultant");
        // Exactly one room was opened, and no participant joins it.
        assertEquals(1, Video.getRoomNames().size());

        // Three virtual minutes pass with no provider, which is enough to end the wait.
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        device.settle();
        assertTrue(dialogText().contains(device.current().getString(R.string.provider_unavailable_title)));
        dialogButton(device, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(server.calls().get(0).endReason);
        // A call that ends because the provider is unavailable asks for no feedback.
        assertTrue(server.feedbacks().isEmpty());
        assertEquals(PatientHomeScreen.class, UIRouter.Instance.getCurrentScreen().getClass());
    }

    @Test
    public void videoCallWithExpiredMembershipAlertsThenOpensTheRenewal() throws Exception {
        expireMembership("patient@example.com");
        call("patient@example.com", "Dietitian");

        // For video the membership check also comes before any call is logged.
        assertTrue(server.calls().isEmpty());
        // Two dialogs follow in order: first a "sorry" alert, then the membership dialog whose OK
        // opens the renewal.
        assertTrue(dialogText().startsWith(device.current().getString(R.string.sorry)));
        dialogButton(device, AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(device.current().getString(R.string.membership_expired_message)));
        dialogButton(device, AlertDialog.BUTTON_POSITIVE);
        assertEquals(PatientSubscriptionActivity.class, device.current().getClass());
    }

    @Test
    public void roleTheHomeSwitchDoesNotListDialsItsOwnPhone() throws Exception {
        device = Flows.signedIn("school@example.com");
        // This account's "School Therapy" button starts the dialer with the role's number and logs
        // no call on the server.
        Flows.tapHomeButton(device, "School Therapy");

        Intent dial = device.startedOutside().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0112", dial.getDataString());
        assertTrue(server.calls().isEmpty());
    }

    @Test
    public void customRoleWithoutLineTypeAsksForAVideoCall() throws Exception {
        device = Flows.signedIn("sleep@example.com");
        Flows.tapHomeButton(device, "Sleep Coach");

        // A custom role without a line type gets the same call prompt as a video call, titled with
        // the role's name.
        assertTrue(dialogText().startsWith("Sleep Coach|" + device.current().getString(R.string.initiate_a_call)));
    }

    /** Signs in, taps the home button with this title and confirms the call. */
    private void call(String email, String title) throws Exception {
        // Signs in on a new device, taps the home button with that title and confirms the call.
        device = Flows.signedIn(email);
        Flows.tapHomeButton(device, title);
        dialogButton(device, AlertDialog.BUTTON_POSITIVE);
    }

    private void submitFeedback(int stars) throws Exception {
        // Checks that the feedback screen is showing before rating, so a flow that skipped
        // feedback fails here and not on a missing view.
        assertEquals(FeedbackScreen.class, UIRouter.Instance.getCurrentScreen().getClass());
        ((ViewGroup) device.view("ratingBar")).getChildAt(stars - 1).performClick();
        // The rating bar's children are clicked by position, so 4 stars clicks the child at index
        // 3.
        tap(device, "feedback_submit_button");
    }

    /**
     * Finds a stored user by email; an unknown email throws an AssertionError naming it, so a
     * wrong fixture fails clearly.
     */
    private StandInServer.StoredUser user(String email) {
        for (StandInServer.StoredUser u : server.users()) {
            if (u.email.equals(email)) return u;
        }
        throw new AssertionError(email);
    }

    private void expireMembership(String email) {
        // Sets an expiry date that has already passed, so the membership counts as ended.
        user(email).membershipExpires = "2020-01-31";
    }
}
