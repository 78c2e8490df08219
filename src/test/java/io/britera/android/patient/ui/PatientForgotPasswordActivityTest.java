/*
 * Walks the forgot-password flow from the login screen. The email typed there is carried into the
 * forgot-password field, then three submissions are tried in order. An invalid address and an
 * unknown user each show a toast and add no reset on the server. The stored patient's address adds
 * exactly one reset, shows the sent-email toast and returns to login.
 */
package io.britera.android.patient.ui;

import static io.britera.android.patient.Flows.intent;
import static io.britera.android.patient.Flows.tap;
import static io.britera.android.patient.Flows.text;
import static io.britera.android.patient.Flows.toast;
import static io.britera.android.patient.Flows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import host.Device;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import standin.server.StandInServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientForgotPasswordActivityTest {

    @Test
    public void forgotPasswordIsPrefilledValidatesAndSendsTheReset() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Device device = new Device();
        device.open(intent(PatientLoginActivity.class));
        type(device, "email_edittext", "patient@example.com");
        ((CheckBox) device.view("remember_me_checkbox")).setChecked(true);
        tap(device, "forgetPasswordButton");

        assertEquals(PatientForgotPasswordActivity.class, device.current().getClass());
        assertEquals("patient@example.com", text(device, "user_email"));

        type(device, "user_email", "patient@");
        tap(device, "submit_forgot_button");
        assertEquals("Please enter a valid email address.", toast());
        // A failed email check must leave the server's list of requested resets empty.
        assertTrue(server.passwordResets().isEmpty());

        type(device, "user_email", "nobody@example.com");
        tap(device, "submit_forgot_button");
        assertEquals("User does not exist.", toast());
        assertTrue(server.passwordResets().isEmpty());

        type(device, "user_email", "patient@example.com");
        tap(device, "submit_forgot_button");
        // Exactly one entry, because the two failed tries added none.
        assertEquals(Collections.singletonList("patient@example.com"), server.passwordResets());
        assertEquals("We have sent you an email with a link to reset your password.", toast());
        assertEquals(PatientLoginActivity.class, device.current().getClass());
        device.close();
    }
}
