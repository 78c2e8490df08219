/*
 * Receives Firebase Cloud Messaging pushes and decides which handler shows each one.
 * onMessageReceived offers the message to Braze first, then only logs messages that carry a
 * notification payload, then passes data messages to Pinpoint. Only when Pinpoint returns
 * NOT_HANDLED does sendNotification build a local notification from the "default" data key.
 * sendNotification stays silent while the app is in the foreground, and token refreshes go to the
 * app's push registration.
 */
package io.britera.android.patient.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationDetails;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import io.britera.android.patient.PatientApp;
import io.britera.android.patient.R;
import io.britera.android.patient.modules.main.PatientMainActivity;

import pinpoint.PinpointProvider;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The tag is the fully qualified class name, so log filters must match the whole package path.
     */
    private static final String logTag = MyFirebaseMessagingService.class.getName();

    /**
     * Create and show a notification containing the received FCM message.
     */
    private void sendNotification(String messageBody) {

        // Foreground pushes stop here, before app state is touched, so onNotificationReceived runs
        // only when a notification is about to be posted.
        if (((PatientApp)getApplication()).isInForeground()) {
            Log.d(logTag, "App is in the foreground, exiting sendNotification.");
            return;
        }

        Intent intent = new Intent(this, PatientMainActivity.class);
        PatientApp.getAppState().onNotificationReceived();
        // The extra marks the activity launch as coming from this notification.
        intent.putExtra("from_notification", true);

        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // replaces its extras on each call.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Priority 1 is NotificationCompat.PRIORITY_HIGH, which only matters before Oreo; from
        // Oreo the channel importance decides instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_logo)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle("Britera")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(1);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is created on every call, but creating one with an existing id keeps the
            // importance and vibration it was first given, so edits to these values do not reach
            // users who already have the channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Push Notifications",
                    NotificationManager.IMPORTANCE_HIGH);
            // The pattern alternates off and on durations in milliseconds: no delay, buzz 200,
            // pause 200, buzz 200.
            long[] vibrationPattern = {0, 200, 200, 200};
            channel.setVibrationPattern(vibrationPattern);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1 means each new notification replaces the one still shown instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());
        Log.d(logTag, "Message Type: " + remoteMessage.getMessageType());
        Map<String, String> messageData = remoteMessage.getData();

        Log.d(logTag, "All message data: " + messageData.toString());

        boolean notificationsEnabledForApp = NotificationManagerCompat.from(this).areNotificationsEnabled();

        // This broadcast is sent for every incoming message while notifications are off, whichever
        // handler takes the message afterwards.
        if (!notificationsEnabledForApp) {
            sendBroadcast(new Intent("ENABLE_NOTIFICATION_ACTION"));
        }

        //Check if message is a Braze message
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
            //Exit
            return;
        }

        // Messages with a notification payload are only logged; this method never shows them
        // itself.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Notification message body for notification type: " + remoteMessage.getNotification().getBody());
            return;
        }

        // Pinpoint receives the sender and the full data map and reports whether it took the push
        // as a campaign. The intent action is what its notification fires when opened.
        NotificationClient.CampaignPushResult campaignPushResult = PinpointProvider.getInstance()
                .getPinpointManager()
                .getNotificationClient()
                .handleCampaignPush(NotificationDetails.builder()
                        .from(remoteMessage.getFrom())
                        .mapData(remoteMessage.getData())
                        .intentAction("com.amazonaws.intent.fcm.NOTIFICATION_OPEN")
                        .build());

        Log.d(logTag, "AWS Pinpoint handle push result: " + campaignPushResult);

        // Only NOT_HANDLED falls through here; any other result leaves the message to Pinpoint.
        if (NotificationClient.CampaignPushResult.NOT_HANDLED.equals(campaignPushResult)) {
            // Not handled by Pinpoint: show the message from the data payload directly.
            if (remoteMessage.getData().get("default") != null) {
                // Message is available on the Data payload.
                sendNotification(remoteMessage.getData().get("default"));
            } else {
                // Reached when the data has no "default" key, so nothing is shown for this
                // message.
                Log.e(logTag, "Warning: A push notification was not handled.");
            }
        }

    }

    @Override
    public void onNewToken(String fcmToken) {
        // The new token value is not passed on; the registration object is only told that a
        // refresh happened.
        PatientApp.getPushRegistration().onTokenRefreshed();
    }
}
