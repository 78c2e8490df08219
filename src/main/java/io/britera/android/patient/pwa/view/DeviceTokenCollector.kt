/*
 * Collects token strings from a flow and acts only on non-blank values that differ from the one
 * last saved in the activity's preferences.
 */
package io.britera.android.patient.pwa.view

import kotlinx.coroutines.flow.FlowCollector

class DeviceTokenCollector(
    private val activity: PWAActivity
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isNotBlank() && (value != activity.sharedPreferences.getString(
                "firebase_device_token",
                null
            ))
        ) {
            activity.handleNativeAction("deviceTokenRegistration", null)

            // The saved value is what the next emission is compared against, so a repeated token
            // does not trigger registration again.
            activity.sharedPreferences.edit().putString("firebase_device_token", value).apply()
        }
    }
}
