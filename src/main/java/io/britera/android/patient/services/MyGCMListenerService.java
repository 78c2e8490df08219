/*
 * Receives GCM downstream messages and shows them as a notification that opens the patient main
 * screen. The text comes from the message key, or from the Pinpoint body key when that is missing.
 * Topic messages are dropped. Any other message is first offered to the Pinpoint notification
 * client from AwsMobileClient. This service posts its own notification only when Pinpoint did not
 * handle the message or reports posting one, and the message is a manual push or carries text.
 */
package io.britera.android.patient.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;
import com.google.android.gms.gcm.GcmListenerService;

import io.britera.android.patient.R;
import io.britera.android.patient.modules.main.PatientMainActivity;

public class MyGCMListenerService extends GcmListenerService {

    private static final String TAG = MyGCMListenerService.class.getCanonicalName();

    private static final String MESSAGE_KEY = "message";
    private static final String SOURCE_KEY = "source";
    /**
     * Optional link passed to the main screen as intent_url; it is an empty string when the key is
     * missing.
     */
    private static final String WEBSITE_URL_KEY = "pinpoint.url";

    private static final String NOTIFICATION_CONTENT_TITLE = "Britera";
    private static final String NOTIFICATION_CHANEL_ID = "io.britera.android.patient.services.chanel";
    private static final String EMPTY = "";

    public static final String PINPOINT_NOTIFICATION_BODY = "pinpoint.notification.body";

    private static final int NOTIFICATION_IDENTIFIER = 1;

    private NotificationManager notificationManager;

    public MyGCMListenerService() {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message;

        message = data.getString(MESSAGE_KEY);
        if (message == null) {
            message = data.getString(PINPOINT_NOTIFICATION_BODY);
        }

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Messages on /topics/ channels, such as the global topic RegistrationIntentService
        // subscribes to, are logged but never shown.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            String source = data.getString(SOURCE_KEY);
            String urlString = data.getString(WEBSITE_URL_KEY, EMPTY);

            // Needs AwsMobileClient's default client and its Pinpoint manager to exist before any
            // non-topic message arrives.
            NotificationClient.CampaignPushResult pushResult = AwsMobileClient.defaultMobileClient().getPinpointManager()
                    .getNotificationClient()
                    .handleGCMCampaignPush(from, data, getClass());

            Log.d(TAG, "AWS: pushResult: " + pushResult);

            // Any other result returned by Pinpoint means this service posts nothing.
            if (NotificationClient.CampaignPushResult.NOT_HANDLED.equals(pushResult)
                    || NotificationClient.CampaignPushResult.POSTED_NOTIFICATION.equals(pushResult)) {
                if ((source != null && source.equals("manual_push"))
                        || message != null) {
                    // normal downstream message.
                    sendNotification(message, urlString);
                }
            }
        }
    }

    private void sendNotification(String message, String urlString) {
        Intent intent = new Intent(this, PatientMainActivity.class);
        intent.putExtra("intent_url", urlString);
        // Single top: a running main takes the intent in onNewIntent, where it reads the URL.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = null;

        // Android O and later need a channel, which is created with high importance the first time
        // and looked up afterwards. Older versions use the builder without a channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(NOTIFICATION_CHANEL_ID, "Britera", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANEL_ID);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder.setSmallIcon(getSmallIcon())
                .setContentTitle(NOTIFICATION_CONTENT_TITLE)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each new notification replaces the previous one instead of stacking.
        notificationManager.notify(NOTIFICATION_IDENTIFIER, notification);
    }

    private int getSmallIcon() {
        // Android O and later get the dedicated notification drawable; older versions get the
        // launcher icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.drawable.notification_logo : R.mipmap.ic_launcher;
    }
}
