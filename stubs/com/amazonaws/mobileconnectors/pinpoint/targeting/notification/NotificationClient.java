// Stand-in for AWS Pinpoint's NotificationClient (aws-android-sdk-pinpoint, not served here): keeps
// the device token, and handles a push as a Pinpoint campaign push when its data has keys starting
// with "pinpoint.": it then posts a plain notification from the campaign's title and body.
package com.amazonaws.mobileconnectors.pinpoint.targeting.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationClient {

    /**
     * This stub has only two results; the AWS SDK's enum also has others, such as for silent
     * pushes and an app in the foreground.
     */
    public enum CampaignPushResult {
        NOT_HANDLED,
        POSTED_NOTIFICATION
    }

    static final String PINPOINT_KEY_PREFIX = "pinpoint.";
    static final String TITLE_KEY = "pinpoint.notification.title";
    static final String BODY_KEY = "pinpoint.notification.body";
    private static final String CHANNEL_ID = "pinpoint.campaigns";

    private final Context context;
    private String deviceToken;
    private final List<Map<String, String>> handledCampaignPushes = new ArrayList<>();
    private int nextNotificationId = 1000;

    public NotificationClient(Context context) {
        this.context = context;
    }

    /**
     * The token is only kept in memory here, while the AWS SDK's client also puts it on the
     * endpoint profile it updates with Pinpoint.
     */
    public synchronized void registerDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public CampaignPushResult handleGCMCampaignPush(String from, Bundle data, Class<? extends Service> serviceClass) {
        Map<String, String> mapData = new HashMap<>();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            mapData.put(key, value == null ? null : value.toString());
        }
        return handleCampaignPush(NotificationDetails.builder().from(from).mapData(mapData).build());
    }

    /**
     * This stub records no campaign event with the AnalyticsClient and posts even when the app is
     * in the foreground, unlike the AWS SDK.
     */
    public CampaignPushResult handleCampaignPush(NotificationDetails details) {
        Map<String, String> data = details.getMapData();
        if (!isCampaignPush(data)) {
            return CampaignPushResult.NOT_HANDLED;
        }
        synchronized (this) {
            handledCampaignPushes.add(new HashMap<>(data));
        }
        postNotification(data.get(TITLE_KEY), data.get(BODY_KEY));
        return CampaignPushResult.POSTED_NOTIFICATION;
    }

    private static boolean isCampaignPush(Map<String, String> data) {
        for (String key : data.keySet()) {
            if (key.startsWith(PINPOINT_KEY_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    private void postNotification(String title, String body) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Campaigns", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        int id;
        synchronized (this) {
            id = nextNotificationId++;
        }
        notificationManager.notify(id, builder.build());
    }

    /**
     * The stand-in's own accessor: the token last passed to registerDeviceToken, or null.
     */
    public synchronized String getDeviceToken() {
        return deviceToken;
    }

    /**
     * The stand-in's own accessor: the data of each push handled as a campaign push, oldest first.
     */
    public synchronized List<Map<String, String>> getHandledCampaignPushes() {
        return new ArrayList<>(handledCampaignPushes);
    }
}
