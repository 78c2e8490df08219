package io.britera.android.patient.modules.main;

import static io.britera.android.patient.Flows.tap;
import static io.britera.android.patient.Flows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.PatientEndpoints;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.PatientApp;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.preferences.PreferencesMigration2;
import io.britera.android.patient.ui.PatientLauncherActivity;
import standin.server.StandInServer;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PatientMainActivityTest {

    /**
     * Finds the fixture patient by authenticity token; findFirst().get() throws if no such user is
     * stored.
     */
    private static StandInServer.StoredUser patient(StandInServer server) {
        return server.users().stream().filter(u -> u.authenticityToken.equals("auth-token-patient")).findFirst().get();
    }

    @Test
    public void theMainScreenRestoresTheSessionWithANewServerSession() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Device device = Flows.signedIn("patient@example.com");
        // Clearing the server-side device token means the session the device holds no longer
        // matches the server.
        patient(server).deviceToken = null;

        device.open(Flows.intent(PatientMainActivity.class));
        assertEquals(PatientMainActivity.class, device.current().getClass());
        // Opening the main screen again has created a new server session, which stores a device
        // token again.
        assertNotNull(patient(server).deviceToken);
        device.close();
    }

    @Test
    public void aUserKeptFromTheOldPreferencesWithoutSignInDataIsSentToLoginWithTheReason() throws Exception {
        StandInServer.start().reset();
        // Writes the old preference file directly: a first launch already passed, and a stored
        // user with only an id, email, role and token; commit writes synchronously so the launcher
        // reads it on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("PATIENT_SHARED_PREFERENCE_KEY", Context.MODE_PRIVATE).edit()
                .putBoolean(PreferencesMigration2.LEGACY_NOT_FIRST_LAUNCH_KEY, true)
                .putString(PreferencesMigration2.LEGACY_USER_KEY,
                        "{\"id\":1001,\"email\":\"patient@example.com\",\"role_id\":1,\"authenticity_token\":\"auth-token-patient\"}")
                .commit();
        Device device = new Device();
        device.open(Flows.intent(PatientLauncherActivity.class));
        // follow lets the launcher hand over to whatever screen it starts next.
        device.follow();

        assertEquals(PatientLoginActivity.class, device.current().getClass());
        assertEquals("Your session has expired. Please log in again.", Flows.toast());
        // Besides the toast, the session must hold no user, so nothing from the legacy entry stays
        // signed in.
        assertTrue(PatientApp.getInstance().getUserSession().getUser().isAbsent());
        device.close();
    }

    @Test
    public void anExpiredTokenOrAnUnknownUserSignsOutToLogin() throws Exception {
        StandInServer server = StandInServer.start();
        // Runs the same check twice: breakage 0 makes the server forget its tokens, and breakage 1
        // leaves no user with the signed-in email.
        for (int breakage = 0; breakage < 2; breakage++) {
            server.reset();
            Device device = Flows.signedIn("patient@example.com");
            if (breakage == 0) server.reset(); // the server forgets the id tokens it gave
            else patient(server).email = "gone@example.com";

            device.open(Flows.intent(PatientMainActivity.class));
            device.follow();
            // The breakage number in the message shows which case failed.
            assertEquals("breakage " + breakage, PatientLoginActivity.class, device.current().getClass());
            assertTrue(PatientApp.getInstance().getUserSession().getUser().isAbsent());
            device.close();
        }
    }

    @Test
    public void aRetriableRequestFailedOfflineIsReplayedWhenTheMainScreenStartsAgain() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Device device = Flows.signedIn("patient@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored once the request has failed.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app treats the device as offline.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        JsonObject feedback = new JsonObject();
        feedback.addProperty("token", "auth-token-patient");
        feedback.addProperty("rating", 4);
        // Posts a feedback directly through the app's HTTP client; both handlers are empty, so the
        // failure is not raised in the test.
        PatientApp.getInstance().getHttpClient()
                .post(ApiService.SlsV2, PatientEndpoints.SLS_V2_NURSEWISE_FEEDBACK_ENDPOINT, () -> feedback)
                .subscribe(() -> { }, e -> { });
        device.settle();
        // The network is restored before the device closes, so the replay on the next start can
        // succeed.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        device.close();
        // While offline nothing reached the server.
        assertTrue(server.feedbacks().isEmpty());

        device = new Device();
        // A new Device starting the main screen replays the stored request.
        device.open(Flows.intent(PatientMainActivity.class));
        // The replay happens exactly once, with the original body.
        assertEquals(1, server.feedbacks().size());
        assertEquals(4, server.feedbacks().get(0).rating);
        device.close();
    }

    @Test
    public void backClosesTheMenuFirstToolbarsFollowTheScreenAndIntentUrlsOpen() throws Exception {
        StandInServer.start().reset();
        Device device = Flows.signedIn("patient@example.com");
        // The activity is kept so back presses and onNewIntent can go to this exact instance after
        // navigation.
        Activity main = device.current();
        // The toolbar is hidden on the home screen and shown on inner screens such as Account.
        assertEquals(View.GONE, device.view("toolbar").getVisibility());
        tap(device, "menu_textview");
        tap(device, "account_textview");
        assertEquals(View.VISIBLE, device.view("toolbar").getVisibility());
        assertEquals("Account", text(device, "toolbar_title"));
        // Back from Account returns home and hides the toolbar again.
        main.onBackPressed();
        device.settle();
        assertEquals(View.GONE, device.view("toolbar").getVisibility());

        tap(device, "menu_textview");
        // With the menu open, back closes the menu and does not finish the activity.
        main.onBackPressed();
        device.settle();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, device.view("menu_textview").getVisibility());

        // onNewIntent is protected on Activity, so reflection calls it the way the system would
        // for a new intent.
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, new Intent().putExtra(PatientMainActivity.INTENT_URL_KEY, "https://app-vendor.example/news"));
        // The URL in the extra is opened as an ACTION_VIEW intent, which Robolectric records as
        // the next started activity.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://app-vendor.example/news", opened.getDataString());
        device.close();
    }
}
