/*
 * Drives the change-password screen as a signed-in patient, reached through menu, account and
 * change password. submit fills the three fields and taps submit. One test checks that the new
 * password reaches the server's user and that the account page's other two buttons open their
 * screens. The other checks that three invalid forms and a wrong current password each give their
 * own toast and leave the server's password unchanged.
 */
package io.britera.android.patient.modules.account;

import static io.britera.android.patient.Flows.tap;
import static io.britera.android.patient.Flows.text;
import static io.britera.android.patient.Flows.toast;
import static io.britera.android.patient.Flows.type;
import static org.junit.Assert.assertEquals;

import host.Device;
import io.britera.android.patient.Flows;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientChangePasswordScreenTest {

    /**
     * Every call sets all three fields (current, new, confirm), so each submit uses only the
     * values passed in, never those left by an earlier one.
     */
    private static void submit(Device device, String current, String fresh, String confirm) throws Exception {
        type(device, "currentPasswordEdittext", current);
        type(device, "newPasswordEdittext", fresh);
        type(device, "confirmNewPasswordEdittext", confirm);
        tap(device, "submit_button");
    }

    /**
     * Each title is checked on the way, so a step that fails to open its screen fails here and not
     * later in the test.
     */
    private static Device changePasswordPage() throws Exception {
        Device device = Flows.signedIn("patient@example.com");
        tap(device, "menu_textview");
        tap(device, "account_textview");
        assertEquals("Account", text(device, "toolbar_title"));
        tap(device, "changePasswordButton");
        assertEquals("Change password", text(device, "toolbar_title"));
        return device;
    }

    @Test
    public void accountPagesChangeThePasswordOnTheServerAndOpenSubscriptionAndSupport() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Device device = changePasswordPage();
        submit(device, "Passw0rd!", "N3w-secret", "N3w-secret");

        // After reset the seeded patient is the first stored user, so get(0) shows the saved
        // password.
        assertEquals("N3w-secret", server.users().get(0).password);
        assertEquals("Your password has been changed.", toast());
        // A successful change clears the current-password field.
        assertEquals("", text(device, "currentPasswordEdittext"));
        // Back returns to the account page, and settle lets it resume before the next button is
        // tapped.
        device.current().onBackPressed();
        device.settle();
        tap(device, "updateSubscriptionButton");
        assertEquals("Update subscription", text(device, "toolbar_title"));
        device.current().onBackPressed();
        device.settle();
        tap(device, "customerSupportButton");
        assertEquals("Customer support", text(device, "toolbar_title"));
        device.close();
    }

    @Test
    public void aFormThatDoesNotCheckOutOrAWrongCurrentPasswordChangesNothing() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Device device = changePasswordPage();
        // Cases in order: empty current password, empty new password, a confirmation that differs
        // only in the case of its last letter, and a wrong current password.
        submit(device, "", "N3w-secret", "N3w-secret");
        assertEquals("Enter current password!", toast());
        submit(device, "Passw0rd!", "", "");
        assertEquals("Enter new password!", toast());
        submit(device, "Passw0rd!", "N3w-secret", "N3w-secreT");
        assertEquals("Password mismatch!", toast());
        submit(device, "wrong-one", "N3w-secret", "N3w-secret");
        assertEquals("Could not change the password: Current password is incorrect", toast());
        // Unlike after a success, a refused change keeps what was typed in the current-password
        // field.
        assertEquals("wrong-one", text(device, "currentPasswordEdittext"));
        // None of the four submits reached the stored password, which is still the seeded one.
        assertEquals("Passw0rd!", server.users().get(0).password);
        device.close();
    }
}
