package io.britera.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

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
        standin.server.StandInServer.start();
        Device device = new Device();
        device.open(new Intent(RuntimeEnvironment.getApplication(), PatientLauncherActivity.class));
        device.follow();

        assertTrue(RuntimeEnvironment.getApplication() instanceof BriteraApplication);
        assertEquals(PatientVideoTutorialActivity.class, device.current().getClass());
        assertEquals("Got it", ((Button) device.view("got_it_button")).getText().toString());
        device.close();
    }
}
