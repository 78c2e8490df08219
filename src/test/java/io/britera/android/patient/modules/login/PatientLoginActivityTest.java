package io.britera.android.patient.modules.login;

import static io.britera.android.patient.Flows.intent;
import static io.britera.android.patient.Flows.tap;
import static io.britera.android.patient.Flows.text;
import static io.britera.android.patient.Flows.toast;
import static io.britera.android.patient.Flows.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.PatientApp;
import io.britera.android.patient.modules.main.PatientMainActivity;
import standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientLoginActivityTest {

    private StandInServer server;

    /**
     * Each test gets a fresh server state, so stored users and their tokens start as seeded.
     */
    @Before
    public void server() {
        server = StandInServer.start();
        server.reset();
    }

    @Test
    public void patientLogsInThroughGcmAuth0AndNewSessionAndReachesMain() throws Exception {
        Device device = Flows.signedIn("patient@example.com");

        assertEquals(PatientMainActivity.class, device.current().getClass());
        StandInServer.StoredUser stored = server.users().get(0);
        // The token the app holds equals the one stored on the server's user, which shows the
        // sign-in sent it.
        assertEquals(PatientApp.getInstance().getGcmRegistrationManager().getGcmTokenAsString().get(), stored.deviceToken);
        assertEquals("patient@example.com", PatientApp.getInstance().getUserSession().getUser().get().getEmail());
        device.close();
    }

    @Test
    public void rejectedInputAndRefusedOrForeignAccountsStayOnLogin() throws Exception {
        Device device = new Device();
        device.open(intent(PatientLoginActivity.class));
        // Tapping login with both fields empty gives the missing-email message first.
        tap(device, "loginButton");
        assertEquals("Please enter your email.", toast());

        type(device, "email_edittext", "patient@example.com");
        // Five characters, one short of the six the message asks for.
        type(device, "password_edittext", "abc12");
        tap(device, "loginButton");
        assertEquals("The password must be at least 6 characters long.", toast());

        // The email typed before stays in place; only the password changes.
        type(device, "password_edittext", "Wrong-pass");
        tap(device, "loginButton");
        assertEquals("Wrong email or password.", toast());

        // A known account with the right password that the app still refuses to let in.
        type(device, "email_edittext", "lc@example.com");
        type(device, "password_edittext", "Passw0rd!");
        tap(device, "loginButton");
        assertEquals("This account is not allowed to use this app.", toast());
        assertEquals(PatientLoginActivity.class, device.current().getClass());
        // Refused sign-ins save no user in the app's preferences.
        assertTrue(PatientApp.getAppPrefs().getUser().isAbsent());
        device.close();
    }

    @Test
    public void rememberMeKeepsTheEmailForTheNextVisit() throws Exception {
        Device device = new Device();
        device.open(intent(PatientLoginActivity.class));
        type(device, "email_edittext", "patient@example.com");
        ((CheckBox) device.view("remember_me_checkbox")).setChecked(true);
        // No login was tapped, yet the reopened screen at 722 shows the email and the checked box
        // were kept.
        device.close();

        device = new Device();
        device.open(intent(PatientLoginActivity.class));
        assertEquals("patient@example.com", text(device, "email_edittext"));
        assertTrue(((CheckBox) device.view("remember_me_checkbox")).isChecked());

        ((CheckBox) device.view("remember_me_checkbox")).setChecked(false);
        // The box is unchecked before closing, so the next screen's email field comes up empty.
        device.close();
        device = new Device();
        device.open(intent(PatientLoginActivity.class));
        assertEquals("", text(device, "email_edittext"));
        assertNotNull(device.current());
        device.close();
    }
}
