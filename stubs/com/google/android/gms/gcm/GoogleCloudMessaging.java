// Stand-in for GCM's GoogleCloudMessaging (com.google.android.gms.gcm, play-services-gcm, not
// served here): the constant the code uses.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /**
     * The scope of a token for sending GCM messages to this app.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
