// Stand-in for the AWS SDK's CognitoCredentialsProvider (com.amazonaws.auth, aws-android-sdk-core,
// not served here): holds the identity pool and region; it asks no service for credentials.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public class CognitoCredentialsProvider {

    private final String identityPoolId;
    private final Regions region;

    public CognitoCredentialsProvider(String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
