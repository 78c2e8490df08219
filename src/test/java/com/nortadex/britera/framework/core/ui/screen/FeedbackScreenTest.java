/*
 * Checks that FeedbackScreen, pushed over a signed-in patient session, sends its rating and
 * message to StandInServer and reports success to its delegate. The test signs in, opens the main
 * activity and pushes the screen. It then rates, types and submits, settles until the delegate
 * records an outcome, and reads the feedback the server kept.
 */
package com.nortadex.britera.framework.core.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nortadex.britera.framework.core.model.FeedbackEntity;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;

import host.Device;
import io.britera.android.patient.PatientApp;
import io.britera.android.patient.model.entity.PatientLoginRequest;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.reactivex.observers.TestObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {

    @Test
    public void feedbackSubmittedFromTheScreenReachesTheServerWithRatingAndMessage() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        PatientApp app = PatientApp.getInstance();
        // await only waits for sign-in to finish; it does not assert that sign-in succeeded.
        await(app.getUserSession().signIn(new PatientLoginRequest("patient@example.com", "Passw0rd!", new Token("device-1"))).test());
        Device device = new Device();
        device.open(new Intent(app, PatientMainActivity.class));
        List<String> outcome = new ArrayList<>();

        // The feedback entity carries no call id and an empty JSON object as its call stats.
        UIRouter.Instance.push(new FeedbackScreen(FeedbackEntity.ofCallIdWithCallStats(null, "{}"),
                PatientApp.getScreenAppearance(), app.getUserSession(), app.getHttpClient(), app.getLanguageManager(),
                new FeedbackScreen.FeedbackSubmissionDelegate() {
                    @Override
                    public void onFeedbackSubmitted() {
                        outcome.add("submitted");
                    }

                    @Override
                    public void onFeedbackSubmissionError(Throwable e) {
                        outcome.add("failed: " + e);
                    }
                }));
        device.settle();
        // the screen's colours: the status bar takes the appearance's button colour
        assertEquals(PatientApp.getScreenAppearance().getButtonBackgroundColor().toPackedInt(),
                device.current().getWindow().getStatusBarColor());
        ((ViewGroup) device.view("ratingBar")).getChildAt(3).performClick();
        ((EditText) device.view("feedback_text")).setText("Very helpful, thanks");
        device.view("feedback_submit_button").performClick();
        // Submission completes asynchronously, so settle is repeated up to 200 times until either
        // delegate callback has added an entry.
        for (int i = 0; i < 200 && outcome.isEmpty(); i++) {
            device.settle();
        }

        // Comparing the whole list proves that exactly one callback ran and that it was the
        // success one.
        assertEquals("[submitted]", outcome.toString());
        assertFalse(device.view("feedback_submit_button").isEnabled());
        StandInServer.Feedback feedback = server.feedbacks().get(0);
        // The fourth child of the rating bar (index 3) is expected to give rating 4.
        assertEquals(4, feedback.rating);
        assertEquals("Very helpful, thanks", feedback.message);
        // The email comes from the signed-in session, not from anything typed on the screen.
        assertEquals("patient@example.com", feedback.userEmail);
        device.close();
    }

    /**
     * Runs the paused main looper in 25 ms steps with matching real sleeps, for at most 400
     * rounds, until the observer terminates. An interrupt stops the waiting early, and the
     * observer is returned either way.
     */
    private static <T> TestObserver<T> await(TestObserver<T> observer) {
        for (int i = 0; i < 400 && !observer.isTerminated(); i++) {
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
