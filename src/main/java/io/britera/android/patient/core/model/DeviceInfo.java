/*
 * Builds a one-line call statistics string from the current network info, the app version and the
 * device model.
 */
package io.britera.android.patient.core.model;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public final class DeviceInfo {
    private final NetworkInfo networkInfo;
    private final String appVersionInfo;

    public DeviceInfo(NetworkInfo networkInfo, String appVersionInfo) {
        this.networkInfo = networkInfo;
        this.appVersionInfo = appVersionInfo;
    }

    public String videoCallConditionsAsString() {
        final String connectionType;
        // Wi-Fi gives "WiFi" and mobile gives the network subtype name, such as "LTE"; any other
        // type, or no network info at all, gives an empty string.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = "WiFi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = networkInfo.getSubtypeName();
            } else {
                connectionType = "";
            }
        } else {
            connectionType = "";
        }
        // Produces text such as "CALL_STATS: connectionType = WiFi, version = <app version>,
        // device = <model>".
        return String.format(Locale.getDefault(),
            "CALL_STATS: connectionType = %s, version = %s, device = %s",
            connectionType,
            appVersionInfo,
            Build.MODEL
        );
    }
}
