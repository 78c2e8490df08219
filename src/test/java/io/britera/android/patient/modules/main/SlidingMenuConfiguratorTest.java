/*
 * Robolectric tests for the sliding menu on the main screen. Each test signs in the fixture
 * patient, opens the menu through the menu_textview tap and then drives one menu item. The items
 * covered are the language spinner, which relabels the home screen; sign-out, which clears the
 * server device token and the local user; and the links and tutorial. pickLanguage selects by the
 * item's displayed name and settles so the selection listener runs before the assertions.
 */
package io.britera.android.patient.modules.main;

import static io.britera.android.patient.Flows.tap;
import static io.britera.android.patient.Flows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.tutorial.PatientVideoTutorialActivity;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuConfiguratorTest {

    /**
     * Selects every spinner position whose item equals the name; with no match nothing changes and
     * the test's later text checks fail.
     */
    private static void pickLanguage(Device device, String name) {
        Spinner spinner = (Spinner) device.view("lang_spinner");
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        device.settle();
    }

    @Test
    public void theLanguageSpinnerSwitchesTheHomeTextsToSpanishAndBack() throws Exception {
        StandInServer.start().reset();
        Device device = Flows.signedIn("patient@example.com");
        tap(device, "menu_textview");
        // Only two languages are offered: English and Español.
        assertEquals(2, ((Spinner) device.view("lang_spinner")).getCount());
        // The label is the version, then the build in brackets, with a trailing space.
        assertEquals("1.7.7 (308) ", text(device, "versionNumberLabel"));

        pickLanguage(device, "Español");
        assertEquals("Menú", text(device, "menu_textview"));
        assertEquals("¿Con quién le gustaría hablar?", text(device, "who_contact_string"));
        // The first home button's label switches language too, not only the menu texts.
        assertEquals("Línea de enfermería", Flows.texts(device, "customized_text_view").get(0));
        device.current().onBackPressed(); // the menu closes
        // Home buttons are found by their translated titles once Spanish is active.
        Flows.tapHomeButton(device, "Asesora de lactancia");
        assertTrue(Flows.dialogText().contains("|¿Desea iniciar la llamada ahora?|")); // a video call's prompt
        // Declining the prompt starts no call, and the menu is then opened again to reach the
        // spinner.
        Flows.dialogButton(device, AlertDialog.BUTTON_NEGATIVE);
        tap(device, "menu_textview");

        pickLanguage(device, "English");
        assertEquals("Menu", text(device, "menu_textview"));
        assertEquals("Nurse Line", Flows.texts(device, "customized_text_view").get(0));
        device.close();
    }

    @Test
    public void signOutTellsTheServerClearsTheUserAndReturnsToLogin() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Device device = Flows.signedIn("patient@example.com");
        tap(device, "menu_textview");
        tap(device, "signout_textview");

        assertEquals(PatientLoginActivity.class, device.current().getClass());
        // The server's first stored user has its device token cleared by the sign-out request.
        assertNull(server.users().get(0).deviceToken);
        assertTrue(io.britera.android.patient.PatientApp.getInstance().getUserSession().getUser().isAbsent());

        Flows.logIn(device, "expired@example.com", "Passw0rd!"); // another account logs in after
        assertEquals(PatientMainActivity.class, device.current().getClass());
        // The home screen is rebuilt for the new account: its second button is Dietitian.
        assertEquals("Dietitian", Flows.texts(device, "customized_text_view").get(1));
        device.close();
    }

    @Test
    public void menuItemsOpenTheTutorialAndTheLinks() throws Exception {
        StandInServer.start().reset();
        Device device = Flows.signedIn("patient@example.com");
        tap(device, "menu_textview");
        device.view("privacy_policy").performClick();
        // The privacy link leaves the app as an ACTION_VIEW intent, recorded as the next started
        // activity.
        Intent link = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://app-vendor.example/privacy-policy/", link.getDataString());

        // Kept so the test can check that the same main instance comes back after the tutorial.
        android.app.Activity main = device.current();
        tap(device, "menu_tutorial_text");
        assertEquals(PatientVideoTutorialActivity.class, device.current().getClass());
        tap(device, "got_it_button"); // main, started again, is the running one
        // assertSame shows the existing activity is reused and not a new one created.
        assertSame(main, device.current());
        tap(device, "customized_container");
        // The customized container opens the nurse call prompt.
        assertTrue(Flows.dialogText().startsWith("Call a nurse|"));
        device.close();
    }
}
