/*
 * Picks the AWS app settings for the current build environment, builds a Cognito credentials
 * provider and a Mobile Analytics manager from them in the constructor, and then records and
 * submits single events through that manager. If construction fails with an AmazonClientException,
 * the manager stays null and every later report only logs an error.
 */
package com.nortadex.lib.pacifysdk.sdk.manager.analytics;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.nortadex.britera.framework.core.model.Environment;

/**
 * Class for using Amazon AWS analytics conveniently
 */
public class AWSAnalytics {
    private static final String LOG_TAG = AWSAnalytics.class.getSimpleName();
    private MobileAnalyticsManager analytics;

    /**
     * Local and Dev both map to the dev app. Any other unmatched Environment value throws
     * IllegalStateException, which the constructor does not catch, since it only handles
     * AmazonClientException.
     */
    private AwsApp getAwsApp() {
        switch (Environment.getCurrent()) {
            case Local:
                return AwsApp.getDevApp();
            case Dev:
                return AwsApp.getDevApp();
            case Testing:
                return AwsApp.getTestingApp();
            case Staging:
                return AwsApp.getStagingApp();
            case Prod:
                return AwsApp.getProdApp();
            default:
                throw new IllegalStateException("Should never happen exception.");
        }
    }

    public AWSAnalytics(Context context) {
        AwsApp awsApp;
        try {
            awsApp = getAwsApp();
            CognitoCredentialsProvider cognitoProvider = new CognitoCredentialsProvider(
                    awsApp.getIdentityPoolId(), awsApp.getRegion());
            // getOrCreateInstance either reuses an existing manager or builds one bound to this
            // app id, region and Cognito provider.
            analytics = MobileAnalyticsManager.getOrCreateInstance(
                    context, awsApp.getAppId(), awsApp.getRegion(), cognitoProvider);
        } catch (AmazonClientException e) {
            Log.e(LOG_TAG, "Unable to initalize Amazon Mobile Analytics. " + e.getMessage(), e);
        }
    }

    /**
     * Report Amazon Mobile Analytics event.
     */
    public void reportEvent(BriteraAnalyticsEvent analyticsEvent) {
        if (analytics == null) {
            Log.e(LOG_TAG, "Unable to report Event to Amazon Mobile Analytics. Not initialized");
            return;
        }
        // Each report creates an event named by analyticsEvent.getType(), records it and submits
        // at once, so this class sends events one by one rather than batching them.
        AnalyticsEvent event =
                analytics.getEventClient().createEvent(analyticsEvent.getType());
        analytics.getEventClient().recordEvent(event);
        analytics.getEventClient().submitEvents();
    }
}
