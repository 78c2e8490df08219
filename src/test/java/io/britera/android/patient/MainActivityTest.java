package io.britera.android.patient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import host.ComposeScreen;
import host.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs whatever the test left queued on the main looper before the next test starts.
     */
    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsAndShowsTheLanguageSelection() throws Exception {
        standin.server.StandInServer.start();
        Device device = new Device();
        device.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The texts are gathered from the whole decor view, and the list is printed in the failure
        // message when an entry is missing.
        List<String> texts = ComposeScreen.texts(device.current().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("English"));
        assertTrue(texts.toString(), texts.contains("DropDown Icon"));
        device.close();
    }
}
