/*
 * Holds one fixed set of analytics settings per environment: identity pool id, app id and region.
 * Each set is built once when the class loads, and the four static getters return those same
 * instances on every call. The constructor is private, so these four are the only instances.
 * Callers read the values through the package-private accessors.
 */
package com.nortadex.lib.pacifysdk.sdk.manager.analytics;

import com.amazonaws.regions.Regions;

/**
 * The analytics app (identity pool, app id, region) that AWSAnalytics reports to, one per
 * environment. The ids name the stand-in's in-memory apps; no AWS account is behind them.
 */
final class AwsApp {

    /**
     * All four environments use US_EAST_1. Only the pool id and the app id differ between them.
     */
    private static final AwsApp DEV_APP = new AwsApp("sdk-analytics-dev-identity-pool", "sdk-analytics-dev", Regions.US_EAST_1);
    private static final AwsApp TESTING_APP = new AwsApp("sdk-analytics-testing-identity-pool", "sdk-analytics-testing", Regions.US_EAST_1);
    private static final AwsApp STAGING_APP = new AwsApp("sdk-analytics-staging-identity-pool", "sdk-analytics-staging", Regions.US_EAST_1);
    private static final AwsApp PROD_APP = new AwsApp("sdk-analytics-prod-identity-pool", "sdk-analytics-prod", Regions.US_EAST_1);

    private final String identityPoolId;
    private final String appId;
    private final Regions region;

    private AwsApp(String identityPoolId, String appId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.appId = appId;
        this.region = region;
    }

    static AwsApp getDevApp() {
        return DEV_APP;
    }

    static AwsApp getTestingApp() {
        return TESTING_APP;
    }

    static AwsApp getStagingApp() {
        return STAGING_APP;
    }

    static AwsApp getProdApp() {
        return PROD_APP;
    }

    String getIdentityPoolId() {
        return identityPoolId;
    }

    String getAppId() {
        return appId;
    }

    Regions getRegion() {
        return region;
    }
}
