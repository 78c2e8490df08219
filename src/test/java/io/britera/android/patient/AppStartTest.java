package io.britera.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.widget.Button;

import com.nortadex.britera.framework.core.model.Environment;

import host.Device;
import io.britera.android.patient.modules.tutorial.PatientVideoTutorialActivity;
import io.britera.android.patient.ui.PatientLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchStartsTheManifestApplicationAndShowsTheVideoTutorial() throws Exception {
        // The server is started before any screen opens, so the calls the app makes on launch get
        // answers.
        standin.server.StandInServer.start();
        Device device = new Device();
        device.open(new Intent(RuntimeEnvironment.getApplication(), PatientLauncherActivity.class));
        // follow moves the device on to the activity the launcher started, so current() is the
        // tutorial and not the launcher.
        device.follow();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BriteraApplication);
        assertEquals(PatientVideoTutorialActivity.class, device.current().getClass());
        assertEquals("Got it", ((Button) device.view("got_it_button")).getText().toString());
        device.close();
    }

    @Test
    public void theAppRunsAgainstTheEnvironmentOfItsFlavourAndTracksForegroundAndBackground() throws Exception {
        standin.server.StandInServer.start();
        PatientApp app = (PatientApp) RuntimeEnvironment.getApplication();
        assertEquals(Environment.Prod, Environment.getCurrent());
        // Before any activity is shown, the app counts as being in the background.
        assertFalse(app.isInForeground());

        Device device = new Device();
        device.open(new Intent(app, PatientLauncherActivity.class));
        device.follow();
        assertTrue(app.isInForeground());
        // A low-memory trim while a screen shows must leave the flag set; only going home at 94
        // clears it.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(app.isInForeground());
        device.home();
        assertFalse(app.isInForeground());
        device.close();
    }
}
