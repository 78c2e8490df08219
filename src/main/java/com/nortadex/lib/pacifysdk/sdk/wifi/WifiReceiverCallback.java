/*
 * Callback notified whether the current Wi-Fi network is available.
 */
package com.nortadex.lib.pacifysdk.sdk.wifi;

public interface WifiReceiverCallback {
    void onCurrentWifiChanged(boolean isAvailable);
}
