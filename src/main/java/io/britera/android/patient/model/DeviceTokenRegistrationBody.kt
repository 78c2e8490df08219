/*
 * Request body that Gson serializes with snake_case keys, pairing a device token with a device
 * type that defaults to Android.
 */
package io.britera.android.patient.model

import com.google.gson.annotations.SerializedName

data class DeviceTokenRegistrationBody(
    @SerializedName("device_token")
    var deviceToken: String,
    @SerializedName("device_type")
    private val deviceType: String = "Android",
)
