package io.britera.android.patient.modules.main;

import static io.britera.android.patient.Flows.dialogButton;
import static io.britera.android.patient.Flows.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateCoordinatorTest {

    /**
     * Opens the login activity on a new Device without signing in, so the update check runs on the
     * login screen itself.
     */
    private static Device login() throws Exception {
        Device device = new Device();
        device.open(Flows.intent(PatientLoginActivity.class));
        return device;
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialogOnHome() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Device device = Flows.signedIn("patient@example.com");
        // An empty string means no dialog is showing: the version the reset server reports causes
        // no prompt at sign-in.
        assertEquals("", dialogText());

        server.setMobileAppVersion("1.8.0", 400, "Faster calls.", 2);
        // Opening the main activity again makes it ask the server once more and pick up the
        // version set just above.
        device.open(Flows.intent(PatientMainActivity.class));
        // The expected text joins the title, the notes and each button label, with "|" after every
        // piece.
        assertEquals("New version available (1.8.0)|Faster calls.|Skip|Update|", dialogText());
        device.close();
    }

    @Test
    public void onlyANewerVersionOrBuildPromptsAndSkippingWarnsOnce() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        // The running build is shown elsewhere as "1.7.7 (308)", so these cases are the same
        // version and build, an older version with a higher build, and an older version: none of
        // them may prompt.
        for (String[] older : new String[][]{{"1.7.7", "308"}, {"1.7.6", "999"}, {"1.6.9", "400"}}) {
            server.setMobileAppVersion(older[0], Integer.parseInt(older[1]), "x", 2);
            Device device = login();
            // The version is passed as the assertion message so a failure names the case that
            // prompted.
            assertEquals(older[0], "", dialogText());
            device.close();
        }
        // Same version with build 309 against 308 prompts, and null notes bring in the default
        // "Bug fixes." text.
        server.setMobileAppVersion("1.7.7", 309, null, null);
        Device device = login();
        assertEquals("New version available (1.7.7)|Bug fixes.|Skip|Update|", dialogText());
        // Skip does not close the prompt quietly; it is followed by a warning dialog.
        dialogButton(device, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(dialogText(), dialogText().startsWith("Warning|Please update as soon as possible"));
        dialogButton(device, AlertDialog.BUTTON_POSITIVE);
        // Confirming the warning leaves no further dialog, so the warning appears only once.
        assertEquals("", dialogText());
        device.close();
    }

    @Test
    public void aForcedUpdateCannotBeSkippedOrCancelled() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        server.setMobileAppVersion("2.0", 1, "Required.", 1);
        Device device = login();
        assertEquals("New version available (2.0)|Required.|Update|", dialogText());
        // Besides dropping the Skip button, the dialog refuses cancellation, so back or an outside
        // tap cannot dismiss it.
        assertFalse(Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        device.close();
    }
}
