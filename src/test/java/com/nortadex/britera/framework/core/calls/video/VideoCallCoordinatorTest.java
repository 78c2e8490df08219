/*
 * Robolectric tests of VideoCallCoordinator on a Device hosting the patient main activity, with a
 * signed-in session and StandInServer. A started call shows the waiting screen. Once the app is
 * connected to the call's Twilio room, a joining remote participant moves it to the conference
 * screen, and hanging up ends the call on the server and shows feedback. Other tests cover nobody
 * joining within the three-minute interval (driven by a TestScheduler), a refusal for an expired
 * membership, and a cancel while waiting. Outcomes are read from completed, the current UIRouter
 * screen and the latest dialog.
 */
package com.nortadex.britera.framework.core.calls.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.calls.video.entity.VideoCallSettings;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.TimeInterval;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.model.User;
import com.nortadex.britera.framework.core.ui.navigation.UIRouter;
import com.nortadex.britera.framework.core.ui.screen.FeedbackScreen;
import com.nortadex.britera.framework.core.ui.screen.VideoConferenceScreen;
import com.nortadex.britera.framework.core.ui.screen.WaitingScreen;
import com.twilio.video.Video;

import host.Device;
import io.britera.android.patient.PatientApp;
import io.britera.android.patient.model.entity.PatientLoginRequest;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoCallCoordinatorTest {

    /**
     * Opened in signedInCoordinator and closed in tearDown, so each test's activity is released.
     */
    private final Device device = new Device();
    /**
     * Each onCallCompleted argument in arrival order; an absent entry means completion without an
     * error.
     */
    private final List<Optional<? extends Throwable>> completed = new ArrayList<>();
    /**
     * Assigned in signedInCoordinator, which each test must call before server records are read.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        // Undoes the computation scheduler override from the timeout test so that later tests get
        // real schedulers again.
        RxJavaPlugins.reset();
        device.close();
    }

    @Test
    public void aCallGoesWaitingThenConferenceThenEndRequestThenFeedbackWhenTheProviderJoins() throws Exception {
        VideoCallCoordinator coordinator = signedInCoordinator("patient@example.com");

        coordinator.startVideoCall(settings(), delegate());
        assertTrue(UIRouter.Instance.isCurrentScreenOfType(WaitingScreen.class));
        // The provider can join only after the app has connected to the room named for the
        // server's call.
        String room = awaitRoom();

        Video.joinRemoteParticipant(room, "provider-lc");
        device.settle();
        assertTrue(UIRouter.Instance.isCurrentScreenOfType(VideoConferenceScreen.class));

        // The hangup control is found by its view id name. The loop below then settles up to 20
        // times until the feedback screen appears.
        device.view("call_control_hangup").performClick();
        for (int i = 0; i < 20 && !UIRouter.Instance.isCurrentScreenOfType(FeedbackScreen.class); i++) {
            device.settle();
        }
        // An end reason on the server's call record shows that ending the call was sent to the
        // server.
        assertNotNull(server.calls().get(0).endReason);
        assertTrue(UIRouter.Instance.isCurrentScreenOfType(FeedbackScreen.class));
        assertTrue(completed.isEmpty()); // the call completes once the feedback is sent
    }

    @Test
    public void aCallNobodyJoinsEndsWithTheProviderUnavailableAlert() throws Exception {
        // Installed before the call starts, so timers on the computation scheduler follow this
        // virtual clock and three minutes can pass at once.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        VideoCallCoordinator coordinator = signedInCoordinator("patient@example.com");

        coordinator.startVideoCall(settings(), delegate());
        awaitRoom();
        // Advances by the same 3 minutes passed as the interval in settings().
        clock.advanceTimeBy(3, TimeUnit.MINUTES);
        for (int i = 0; i < 20 && server.calls().get(0).endReason == null; i++) {
            device.settle();
        }
        // One more settle lets the alert appear after the server records the end.
        device.settle();

        assertNotNull(server.calls().get(0).endReason);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Provider unavailable", shadowOf(alert).getTitle().toString());
        // Unlike a hangup, a call that nobody joined does not lead to the feedback screen.
        assertFalse(UIRouter.Instance.isCurrentScreenOfType(FeedbackScreen.class));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        // The call completes only when the alert is dismissed, and exactly once.
        assertEquals(1, completed.size());
    }

    @Test
    public void aCallRefusedForAnExpiredMembershipShowsWhyAndCompletesWithTheTypedError() throws Exception {
        VideoCallCoordinator coordinator = signedInCoordinator("expired@example.com");

        coordinator.startVideoCall(settings(), delegate());
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
            device.settle();
        }

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is compared with the expired_membership string resolved by the current
        // activity, so it follows the active language.
        assertEquals(device.current().getString(com.nortadex.lib.pacifysdk.R.string.expired_membership),
                shadowOf(alert).getMessage().toString());
        // No call record exists, so the refusal came before any call was registered.
        assertTrue(server.calls().isEmpty());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        // The delegate receives the typed API error, identified by its error code.
        assertTrue(BriteraApiRubyV3Exception.isOfErrorCode(completed.get(0).get(), BriteraErrorCode.MembershipExpired));
    }

    @Test
    public void aCallCancelledOnTheWaitingScreenCompletesWithoutAnError() throws Exception {
        VideoCallCoordinator coordinator = signedInCoordinator("patient@example.com");

        coordinator.startVideoCall(settings(), delegate());
        // Cancel is clicked right after the start, while the waiting screen is shown.
        device.view("cancel_call_button").performClick();
        for (int i = 0; i < 20 && completed.isEmpty(); i++) {
            device.settle();
        }

        // An absent error shows that a cancel counts as a normal completion.
        assertTrue(completed.get(0).isAbsent());
    }

    /**
     * Starts and resets the server, waits for sign-in to finish, grants camera and audio
     * permissions and opens the main activity. The coordinator is then built from the app's shared
     * session, language manager, HTTP client and network status manager.
     */
    private VideoCallCoordinator signedInCoordinator(String email) throws Exception {
        server = StandInServer.start();
        server.reset();
        PatientApp app = PatientApp.getInstance();
        await(app.getUserSession().signIn(new PatientLoginRequest(email, "Passw0rd!", new Token("device-1"))).test());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        device.open(new Intent(app, PatientMainActivity.class));
        // built as the app's dialer builds it
        return new VideoCallCoordinator(app, PatientApp.getScreenAppearance(), app.getUserSession(), app.getLanguageManager(),
                app.getHttpClient(), app.getNetworkStatusManager(), new CompositeDisposable());
    }

    /**
     * Uses the User.UserRoleType.Lact provider role, English, a 3-minute interval and a version
     * string. The 3 minutes match the clock advance in the timeout test.
     */
    private static VideoCallSettings settings() {
        return new VideoCallSettings(new User.ProviderRole(User.UserRoleType.Lact),
                LanguageManager.PatientSupportedLanguage.English, TimeInterval.ofMinutes(3), "1.7.7(308)");
    }

    /**
     * onCallStarted is ignored; only completions are recorded.
     */
    private VideoCallCoordinator.VideoCallDelegate delegate() {
        return new VideoCallCoordinator.VideoCallDelegate() {
            @Override
            public void onCallStarted() {
            }

            @Override
            public void onCallCompleted(Optional<? extends Throwable> error) {
                completed.add(error);
            }
        };
    }

    /** The Twilio room of the call the server registered, once the app has connected to it. */
    private String awaitRoom() {
        // Settles up to 20 times until the server has a call and Video lists the room named after
        // its id; for example, id 7 gives room-7.
        for (int i = 0; i < 20 && (server.calls().isEmpty() || !Video.getRoomNames().contains("room-" + server.calls().get(0).id)); i++) {
            device.settle();
        }
        // One extra settle after the room appears, and the assert fails the test if it never did.
        device.settle();
        assertTrue(Video.getRoomNames().contains("room-" + server.calls().get(0).id));
        return "room-" + server.calls().get(0).id;
    }

    /**
     * Up to 400 rounds of 25 ms looper time plus a 25 ms sleep, about 10 s, returning the observer
     * even if it never terminated.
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
