/*
 * Pairs an action string with a Data payload; data starts as a new Data instead of null.
 */
package io.britera.android.patient.model

import com.google.gson.annotations.SerializedName

data class SettingActionResponse(
    @SerializedName("action")
    var action: String? = null,
    @SerializedName("data")
    var data: Data? = Data()
)
