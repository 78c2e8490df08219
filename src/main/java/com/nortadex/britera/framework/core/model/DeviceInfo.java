/*
 * Formats a one-line CALL_STATS summary of the connection type, the app version string and
 * Build.MODEL for call diagnostics.
 */
package com.nortadex.britera.framework.core.model;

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
        String connectionType = "";
        // A null networkInfo, or a connection that is neither WiFi nor mobile, leaves the type
        // empty; mobile connections report the subtype name, such as "LTE", instead.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = "WiFi";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = networkInfo.getSubtypeName();
            }
        }
        return String.format(Locale.getDefault(),
                "CALL_STATS: connectionType = %s, version = %s, device = %s",
                connectionType, appVersionInfo, Build.MODEL);
    }
}
