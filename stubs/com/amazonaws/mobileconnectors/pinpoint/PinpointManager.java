// Stand-in for AWS Pinpoint's PinpointManager (com.amazonaws.mobileconnectors.pinpoint,
// aws-android-sdk-pinpoint, not served here): gives the session, analytics, notification and
// targeting clients, which work on this device only and send nothing.
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.SessionClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.TargetingClient;
import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;

public class PinpointManager {

    private final AnalyticsClient analyticsClient;
    private final SessionClient sessionClient;
    private final NotificationClient notificationClient;
    private final TargetingClient targetingClient;

    /**
     * Only the config's context is used here; appId, region and credentials are ignored, while the
     * AWS SDK's manager uses them to reach Pinpoint.
     */
    public PinpointManager(PinpointConfiguration config) {
        Context appContext = config.context.getApplicationContext();
        analyticsClient = new AnalyticsClient();
        sessionClient = new SessionClient(analyticsClient);
        notificationClient = new NotificationClient(appContext);
        targetingClient = new TargetingClient(appContext);
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public AnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }

    public NotificationClient getNotificationClient() {
        return notificationClient;
    }

    public TargetingClient getTargetingClient() {
        return targetingClient;
    }
}
