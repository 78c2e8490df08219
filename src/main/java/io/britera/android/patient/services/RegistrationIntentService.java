/*
 * Runs on the IntentService worker thread to fetch a GCM token for the configured sender id,
 * register it with Pinpoint and subscribe it to the global topic. It then broadcasts the token
 * locally under REGISTRATION_COMPLETE in the GCM_TOKEN extra, which GcmRegistrationManager's
 * receiver picks up. Any exception in these steps is logged and skips the broadcast, so no
 * listener is told.
 */
package io.britera.android.patient.services;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import io.britera.android.patient.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getCanonicalName();
    private static final String[] TOPICS = {"global"};

    public static final String GCM_TOKEN = "GCM_TOKEN";
    /**
     * Package-private action shared with GcmRegistrationManager, which filters its receiver on it.
     */
    static final String REGISTRATION_COMPLETE = "REGISTRATION_COMPLETE";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            AwsMobileClient.defaultMobileClient().getPinpointManager().getNotificationClient()
                    .registerDeviceToken(token);
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeToTopics(token);

            Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
            registrationComplete.putExtra(GCM_TOKEN, token);
            // Sent last, so listeners only hear of a token after Pinpoint registration and the
            // topic subscription have succeeded.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        // Add custom implementation, as needed.
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        // Topic names get the /topics/ prefix, which MyGCMListenerService checks in order to
        // ignore topic messages.
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
