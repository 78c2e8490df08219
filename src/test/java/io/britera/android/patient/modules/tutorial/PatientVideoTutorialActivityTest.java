/*
 * Robolectric tests for the video tutorial check where it leads, depending on the finish-target
 * extra it was opened with. The end of the video is simulated by calling the VideoView's
 * completion listener through its shadow. The tests check that the button row appears only after
 * completion and that replay hides it again. They also check that login, create account, got-it
 * and back open the expected activities for the LoginPage and MainPage targets.
 */
package io.britera.android.patient.modules.tutorial;

import static io.britera.android.patient.Flows.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.britera.android.patient.modules.registration.PatientUserRegistrationActivity;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PatientVideoTutorialActivityTest {

    /**
     * Stores page under ON_FINISH_OPEN_KEY. The MainPage case builds its intent by hand instead,
     * because it must start from a signed-in device.
     */
    private static Device tutorial(OnTutorialFinishOpenPage page) throws Exception {
        Device device = new Device();
        Intent intent = Flows.intent(PatientVideoTutorialActivity.class);
        intent.putExtra(OnTutorialFinishOpenPage.ON_FINISH_OPEN_KEY, page);
        device.open(intent);
        return device;
    }

    private static void videoEnds(Device device) {
        // Calls the listener the activity registered on video_view, the same path that finished
        // playback takes.
        Shadows.shadowOf((VideoView) device.view("video_view")).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void afterTheVideoReplayLoginAndCreateAccountAreOfferedAndLead() throws Exception {
        StandInServer.start().reset();
        Device device = tutorial(OnTutorialFinishOpenPage.LoginPage);
        // While the video has not ended, the button row is hidden.
        assertEquals(View.GONE, device.view("buttons_container").getVisibility());
        videoEnds(device);
        assertEquals(View.VISIBLE, device.view("buttons_container").getVisibility());
        assertEquals(View.VISIBLE, device.view("create_account_button").getVisibility());

        // Replay hides the row again, so a second completion is needed before login can be tapped.
        tap(device, "repeat_button");
        assertEquals(View.GONE, device.view("buttons_container").getVisibility());
        videoEnds(device);
        tap(device, "login_button");
        assertEquals(PatientLoginActivity.class, device.current().getClass());
        device.close();

        // A fresh tutorial is needed because the first device has already moved to login.
        device = tutorial(OnTutorialFinishOpenPage.LoginPage);
        videoEnds(device);
        tap(device, "create_account_button");
        assertEquals(PatientUserRegistrationActivity.class, device.current().getClass());
        device.close();
    }

    @Test
    public void gotItAndBackOpenThePageTheTutorialWasStartedFor() throws Exception {
        StandInServer.start().reset();
        Device device = tutorial(OnTutorialFinishOpenPage.LoginPage);
        tap(device, "got_it_button");
        assertEquals(PatientLoginActivity.class, device.current().getClass());
        device.close();

        // The device is already signed in, so the tutorial is started from its current activity
        // with MainPage as the target.
        device = Flows.signedIn("patient@example.com");
        device.current().startActivity(Flows.intent(PatientVideoTutorialActivity.class)
                .putExtra(OnTutorialFinishOpenPage.ON_FINISH_OPEN_KEY, OnTutorialFinishOpenPage.MainPage));
        device.follow();
        videoEnds(device);
        // With the MainPage target the login button stays INVISIBLE after the video, keeping its
        // place in the layout rather than being GONE.
        assertEquals(View.INVISIBLE, device.view("login_button").getVisibility());
        // Back from this tutorial opens the page it was started for, here the main activity.
        device.current().onBackPressed();
        device.follow();
        assertEquals(PatientMainActivity.class, device.current().getClass());
        device.close();
    }
}
