// Stand-in for AWS Pinpoint's PinpointConfiguration (com.amazonaws.mobileconnectors.pinpoint,
// aws-android-sdk-pinpoint, not served here): what a PinpointManager is made from.
package com.amazonaws.mobileconnectors.pinpoint;

import android.content.Context;

import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Regions;

public class PinpointConfiguration {

    final Context context;
    final String appId;
    final Regions region;
    final CognitoCredentialsProvider credentialsProvider;

    public PinpointConfiguration(Context context, String appId, Regions region,
                                 CognitoCredentialsProvider credentialsProvider) {
        this.context = context;
        this.appId = appId;
        this.region = region;
        this.credentialsProvider = credentialsProvider;
    }
}
