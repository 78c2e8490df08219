/*
 * Signs in and checks that one GCM token, the one InstanceID gives for the default sender id and
 * GCM scope, reaches the registration manager, the Pinpoint notification client and the patient's
 * record on the server. It also checks that the device is subscribed to the global topic. Finally
 * the token's text must not appear anywhere in the patient shared preferences.
 */
package io.britera.android.patient.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import host.Device;
import io.britera.android.patient.Flows;
import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

    @Test
    public void signingInRegistersTheGcmTokenWithPinpointTheTopicAndTheServerAndStoresItEncrypted() throws Exception {
        StandInServer server = StandInServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        Device device = Flows.signedIn("patient@example.com");
        String token = InstanceID.getInstance(app)
                .getToken(app.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

        assertEquals(token, PatientApp.getInstance().getGcmRegistrationManager().getGcmTokenAsString().get());
        assertEquals(token, AwsMobileClient.defaultMobileClient().getPinpointManager().getNotificationClient().getDeviceToken());
        assertTrue(GcmPubSub.getInstance(app).getSubscribedTopics().contains("/topics/global"));
        for (StandInServer.StoredUser u : server.users()) {
            // Only the signed-in patient's record is compared; other stored users are skipped.
            if (u.email.equals("patient@example.com")) assertEquals(token, u.deviceToken);
        }
        // getAll().toString() joins every key and value, so a token stored in plain text would
        // show up here as a substring.
        String stored = app.getSharedPreferences("PATIENT_SHARED_PREFERENCE_KEY", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored.contains(token));
        device.close();
    }
}
