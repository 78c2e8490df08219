/*
 * Checks that the content-cards screen, started by intent from the main screen of a signed-in
 * patient, becomes current and hosts a Braze ContentCardsFragment in braze_content_container. It
 * also checks that its back arrow returns to PatientMainActivity.
 */
package io.britera.android.patient.modules.braze;

import static io.britera.android.patient.Flows.intent;
import static io.britera.android.patient.Flows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.braze.ui.contentcards.ContentCardsFragment;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.R;
import io.britera.android.patient.modules.main.PatientMainActivity;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrazeContentCardsActivityTest {

    @Test
    public void contentCardsScreenStartedByIntentShowsTheCardsAndGoesBack() throws Exception {
        StandInServer.start().reset();
        // The Braze SDK is put in its mode that mocks network requests and drops events, so
        // showing the cards makes no real requests.
        com.braze.Braze.enableMockNetworkRequestsAndDropEventsMode();
        Device device = Flows.signedIn("patient@example.com");
        device.current().startActivity(intent(BrazeContentCardsActivity.class));
        // startActivity only queues the new screen; follow makes it the device's current activity.
        device.follow();

        assertEquals(BrazeContentCardsActivity.class, device.current().getClass());
        assertTrue(((AppCompatActivity) device.current()).getSupportFragmentManager()
                .findFragmentById(R.id.braze_content_container) instanceof ContentCardsFragment);
        // tap settles and follows, so after the back arrow closes the cards screen the main
        // activity is current again.
        tap(device, "back_arrow");
        assertEquals(PatientMainActivity.class, device.current().getClass());
        device.close();
    }
}
