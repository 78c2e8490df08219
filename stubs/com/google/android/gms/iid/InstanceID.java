// Stand-in for the Instance ID API's InstanceID (com.google.android.gms.iid, play-services-iid, not
// served here): makes a token once per app install for each sender and scope, and keeps it in
// SharedPreferences; no service is asked.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFERENCES_NAME = "com.google.android.gms.iid.InstanceID";
    private static final String TOKEN_KEY_PREFIX = "token|";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    /**
     * The tokens live in the app's SharedPreferences, so every instance of one app sees the same
     * tokens.
     */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /**
     * Returns the token kept for this sender and scope, making and keeping a new one on first use.
     * Blocking in the real API, so callers run it off the main thread.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String key = TOKEN_KEY_PREFIX + authorizedEntity + "|" + scope;
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
