// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider (com.amazonaws.auth,
// aws-android-sdk-core, not served here): a CognitoCredentialsProvider made with a Context.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider extends CognitoCredentialsProvider {

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        super(identityPoolId, region);
    }
}
