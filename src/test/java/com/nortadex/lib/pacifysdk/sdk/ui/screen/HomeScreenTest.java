/*
 * Checks the SDK home screen reached through SdkSampleHost. It covers how many provider buttons a
 * member gets and the nurse button that dials instead of calling the server. It also covers a
 * video call through the waiting, conference and feedback screens back to home, the info dialog,
 * and renewal of an expired membership through promo code, plans and payment. Each test resets
 * StandInServer and picks the member either by the session token passed as an extra or by the
 * host's default session.
 */
package com.nortadex.lib.pacifysdk.sdk.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortadex.britera.framework.core.ui.screen.FeedbackScreen;
import com.nortadex.britera.framework.core.ui.screen.VideoConferenceScreen;
import com.nortadex.britera.framework.core.ui.screen.WaitingScreen;
import com.nortadex.lib.pacifysdk.sdk.SdkSampleHost;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.FinalSdkScreen;
import com.nortadex.lib.pacifysdk.sdk.ui.screen.signup.PromoCodeSdkScreen;
import com.twilio.video.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Email of the stored user behind the default session; it is edited before start to change
     * what the home screen builds.
     */
    private static final String MEMBER = "sdkuser@example.com";

    private static String buttonText(SdkSampleHost host, int index) {
        return ((Button) host.providerButton(index)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aMemberWithSeveralRolesGetsOneButtonPerProvider() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start();

        assertTrue(host.screen() instanceof HomeSdkScreen);
        // The default member has both roles, so the container holds two buttons, with the nurse
        // first.
        assertEquals(2, ((LinearLayout) host.device.view("providers_button_container")).getChildCount());
        assertEquals("Nurse (audio only)", buttonText(host, 0));
        assertEquals("Lactation Consultant", buttonText(host, 1));
        host.close();
    }

    @Test
    public void aMemberWithOneRoleGetsTheStandardLayout() throws Exception {
        StandInServer.start().reset();
        // This session's user has a single role, so the home screen shows the consultant label and
        // container instead of the button list.
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-single");

        assertEquals("Lactation consultant", host.text("consultant_text_label"));
        assertNotNull(host.device.view("consultant_button_container"));
        host.close();
    }

    @Test
    public void theNurseButtonDialsTheNursePhoneWithoutAServerCall() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start();
        host.tap(host.providerButton(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirmation's click handler start the dial activity
        // before that activity is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1-800-555-0100", dial.getDataString());
        // The server recorded no call, so the nurse path never asks it for one.
        assertTrue(StandInServer.start().calls().isEmpty());
        host.close();
    }

    @Test
    public void theNurseButtonIsLeftOutWhenTheUserHasNoNursePhone() throws Exception {
        StandInServer.start().reset();
        // Changing the stored user before start means the membership check returns no nurse phone,
        // so only the consultant button is built.
        SdkSampleHost.user(MEMBER).nursePhone = null;
        SdkSampleHost host = SdkSampleHost.start();

        assertEquals(1, ((LinearLayout) host.device.view("providers_button_container")).getChildCount());
        assertEquals("Lactation Consultant", buttonText(host, 0));
        host.close();
    }

    @Test
    public void aVideoCallRunsThroughTheFrameworkAndEndsBackHome() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start();
        host.tap(host.providerButton(1));
        // Confirming the call dialog creates a call on the server and shows the waiting screen.
        host.dialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.screen() instanceof WaitingScreen);
        StandInServer.Call call = StandInServer.start().calls().get(0);
        assertEquals(4, call.roleId);

        List<String> rooms = Video.getRoomNames();
        // Exactly one room exists, and its name is built from the server's call id.
        assertEquals(Arrays.asList("room-" + call.id), rooms);
        // A remote participant joining the room moves the app from the waiting screen to the video
        // conference.
        Video.joinRemoteParticipant(rooms.get(0), "provider");
        host.device.settle();
        assertTrue(host.screen() instanceof VideoConferenceScreen);

        host.tap("call_control_hangup");
        // Hanging up leads to the feedback screen; the current screen's class name is the failure
        // message.
        assertTrue(host.screen().getClass().getName(), host.screen() instanceof FeedbackScreen);
        // Submitting feedback, here without a rating, returns home and leaves an end reason on the
        // server's call.
        host.tap("feedback_submit_button");
        assertTrue(host.screen() instanceof HomeSdkScreen);
        assertNotNull(StandInServer.start().calls().get(0).endReason);
        host.close();
    }

    @Test
    public void theInfoButtonShowsTheLactationInfo() throws Exception {
        StandInServer.start().reset();
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-single");
        host.tap("consultant_info_button");

        assertEquals("Talk by video with a lactation consultant about breastfeeding.", dialogText(android.R.id.message));
        host.close();
    }

    @Test
    public void anExpiredMembershipCallOffersResubscribingThroughPromoPlansAndPayment() throws Exception {
        StandInServer.start().reset();
        // The ended session's membership has expired. The first OK answers the expired-membership
        // dialog, which returns home with a renewal offer, and that offer's OK opens the
        // promo-code page.
        SdkSampleHost host = SdkSampleHost.start("token", "sdk-session-ended");
        host.tap(host.providerButton(1));
        host.dialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your membership has expired", dialogText(android.R.id.message));
        host.dialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.screen() instanceof HomeSdkScreen);
        assertEquals("Your membership has expired. Renew it to keep calling.", dialogText(android.R.id.message));
        host.dialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.screen() instanceof PromoCodeSdkScreen);

        host.type("promocode_field", "SAVE20");
        host.tap("go_button");
        host.pickPlan(0);
        host.pay("4242424242424242");
        assertTrue(host.screen() instanceof FinalSdkScreen);
        // Renewal sets the expired member's expiry one month from today.
        assertEquals(LocalDate.now().plusMonths(1).toString(), SdkSampleHost.user("sdkexpired@example.com").membershipExpires);
        host.tap("next_from_intro");
        assertTrue(host.screen() instanceof HomeSdkScreen);
        host.close();
    }
}
