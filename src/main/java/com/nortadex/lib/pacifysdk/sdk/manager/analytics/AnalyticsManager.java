package com.nortadex.lib.pacifysdk.sdk.manager.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Reports the SDK's analytics events: each one is logged and handed to AWSAnalytics, which records
 * and submits it to the analytics app of the current environment.
 */
public final class AnalyticsManager {

    private static final String LOG_TAG = AnalyticsManager.class.getSimpleName();

    private final AWSAnalytics awsAnalytics;

    /**
     * Keeps only the application context, so an Activity passed in is not held.
     */
    public AnalyticsManager(Context context) {
        this.awsAnalytics = new AWSAnalytics(context.getApplicationContext());
    }

    public void reportEvent(BriteraAnalyticsEvent event) {
        Log.d(LOG_TAG, "Analytics event: " + event.getType());
        awsAnalytics.reportEvent(event);
    }
}
