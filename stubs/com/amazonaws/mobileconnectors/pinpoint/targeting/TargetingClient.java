// Stand-in for AWS Pinpoint's TargetingClient (aws-android-sdk-pinpoint, not served here): gives
// this install's endpoint profile.
package com.amazonaws.mobileconnectors.pinpoint.targeting;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.pinpoint.targeting.endpointProfile.EndpointProfile;

import java.util.UUID;

public class TargetingClient {

    private static final String PREFERENCES_NAME = "com.amazonaws.mobileconnectors.pinpoint.targeting";
    private static final String ENDPOINT_ID_KEY = "endpointId";

    private final Context context;

    public TargetingClient(Context context) {
        this.context = context;
    }

    /**
     * The endpoint id is made once per app install and kept in SharedPreferences.
     */
    public synchronized EndpointProfile currentEndpoint() {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String endpointId = prefs.getString(ENDPOINT_ID_KEY, null);
        if (endpointId == null) {
            endpointId = UUID.randomUUID().toString();
            prefs.edit().putString(ENDPOINT_ID_KEY, endpointId).commit();
        }
        return new EndpointProfile(endpointId);
    }
}
