/*
 * Holds one process-wide client that owns the Pinpoint analytics and push manager, built on
 * Cognito cached credentials. initializeMobileClientIfNecessary builds it through Builder on the
 * first call and stores it as the default. Later calls, and the GCM listener and registration
 * services, read it back through defaultMobileClient and getPinpointManager. If the AWS SDK
 * rejects the setup, the error is logged and the manager stays null.
 */
package io.britera.android.patient.services;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.regions.Regions;

public class AwsMobileClient {

    private static final String LOG_TAG = "AwsMobileClient";

    /**
     * Static default instance; it is null until initializeMobileClientIfNecessary or
     * setDefaultMobileClient assigns it.
     */
    private static AwsMobileClient instance;

    private PinpointManager pinpointManager;

    private AwsMobileClient(Context context,
                            String cognitoPoolID,
                            Regions cognitoRegion,
                            String pinpointAppID,
                            ClientConfiguration clientConfiguration) {
        // One region serves both the Cognito identity and Pinpoint. An AmazonClientException from
        // either constructor leaves pinpointManager null instead of propagating to the caller.
        try {
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, cognitoPoolID, cognitoRegion);
            PinpointConfiguration config = new PinpointConfiguration(context, pinpointAppID, cognitoRegion, credentialsProvider);
            pinpointManager = new PinpointManager(config);
        } catch (AmazonClientException ex) {
            Log.e(LOG_TAG, "Unable to initalize Amazon Mobile Analytics. " + ex.getMessage(), ex);
        }
    }

    /**
     * Replaces the default unconditionally, so a later call overrides the client made by
     * initializeMobileClientIfNecessary.
     */
    public static void setDefaultMobileClient(AwsMobileClient mobileClient) {
        instance = mobileClient;
    }

    public static AwsMobileClient defaultMobileClient() {
        return instance;
    }

    public static void initializeMobileClientIfNecessary(Context context) {
        // The null check turns every call after the first successful assignment into a no-op that
        // keeps the existing client.
        if (defaultMobileClient() == null) {
            Log.d(LOG_TAG, "AWS: Initializing AWS Mobile Client...");

            AwsMobileClient.Builder pinpointClientBuilder = new AwsMobileClient.Builder(context)
                    .withCognitoRegion(Regions.US_EAST_1)
                    .withCognitoIdentityPoolID("YOUR_COGNITO_IDENTITY_POOL_ID")
                    .withMobileAnalyticsAppID("YOUR_PINPOINT_APP_ID");
            AwsMobileClient mobileClient = pinpointClientBuilder.build();
            setDefaultMobileClient(mobileClient);
        }
    }

    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }

    public static class Builder {
        private Context applicationContext;
        private String cognitoIdentityPoolID;
        private Regions cognitoRegion;
        private String mobileAnalyticsAppID;
        private ClientConfiguration clientConfiguration;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so the long-lived
            // singleton does not hold on to an Activity.
            this.applicationContext = context.getApplicationContext();
        }

        public Builder withCognitoIdentityPoolID(String cognitoIdentityPoolID) {
            this.cognitoIdentityPoolID = cognitoIdentityPoolID;
            return this;
        }

        public Builder withCognitoRegion(Regions cognitoRegion) {
            this.cognitoRegion = cognitoRegion;
            return this;
        }

        public Builder withMobileAnalyticsAppID(String mobileAnalyticsAppID) {
            this.mobileAnalyticsAppID = mobileAnalyticsAppID;
            return this;
        }

        public Builder withClientConfiguration(ClientConfiguration clientConfiguration) {
            this.clientConfiguration = clientConfiguration;
            return this;
        }

        /**
         * Fields that were never set stay null and are passed to the constructor as they are.
         */
        public AwsMobileClient build() {
            return new AwsMobileClient(this.applicationContext, this.cognitoIdentityPoolID, this.cognitoRegion, this.mobileAnalyticsAppID, this.clientConfiguration);
        }
    }
}
