// Stand-in for AWS Mobile Analytics' MobileAnalyticsManager (aws-android-sdk-mobileanalytics, not
// served here): one manager per app id, each with an in-memory EventClient.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final EventClient eventClient = new EventClient();

    private MobileAnalyticsManager() {
    }

    /**
     * This stub ignores context, region and credentials and sends nothing, while the AWS SDK's
     * manager uses them to submit events.
     */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
                                                                          Regions region,
                                                                          CognitoCredentialsProvider credentialsProvider) {
        MobileAnalyticsManager instance = instances.get(appId);
        if (instance == null) {
            instance = new MobileAnalyticsManager();
            instances.put(appId, instance);
        }
        return instance;
    }

    public EventClient getEventClient() {
        return eventClient;
    }
}
