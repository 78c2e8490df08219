/*
 * Wraps one boolean; with no SerializedName annotation, Gson maps it to the key value.
 */
package io.britera.android.patient.model

data class PullToRefreshResponseModel(
    val value: Boolean
)
