/*
 * Checks where the launcher sends the user by opening it on a new Device, following once and
 * noting the activity shown. Launches in the first test must run in this order: the first shows
 * the tutorial, the next with no user shows login, and once Flows.signedIn has stored a user it
 * shows the main screen. The second test sets the not-first-launch flag in the legacy preferences,
 * which PreferencesMigration2 must carry over so that login shows first.
 */
package io.britera.android.patient.ui;

import static io.britera.android.patient.Flows.intent;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.modules.login.PatientLoginActivity;
import io.britera.android.patient.modules.main.PatientMainActivity;
import io.britera.android.patient.modules.tutorial.PatientVideoTutorialActivity;
import io.britera.android.patient.preferences.PreferencesMigration2;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatientLauncherActivityTest {

    /**
     * Each launch opens and closes its own Device, so the only state carried from one launch to
     * the next is what the app itself stored.
     */
    private static Class<?> launch() throws Exception {
        Device device = new Device();
        device.open(intent(PatientLauncherActivity.class));
        device.follow();
        Class<?> shown = device.current().getClass();
        device.close();
        return shown;
    }

    @Test
    public void firstLaunchShowsTheTutorialLaterLaunchesLoginOrMainWhenAUserIsStored() throws Exception {
        StandInServer.start().reset();
        assertEquals(PatientVideoTutorialActivity.class, launch());
        assertEquals(PatientLoginActivity.class, launch());

        Flows.signedIn("patient@example.com").close();
        assertEquals(PatientMainActivity.class, launch());
    }

    @Test
    public void aLaunchFlagOfTheOldPreferencesIsMigratedSoTheTutorialIsSkipped() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PATIENT_SHARED_PREFERENCE_KEY", Context.MODE_PRIVATE)
                .edit().putBoolean(PreferencesMigration2.LEGACY_NOT_FIRST_LAUNCH_KEY, true).commit();

        assertEquals(PatientLoginActivity.class, launch());
    }
}
