package io.britera.android.patient.constants

/**
 * A native action for the PWA screen: its type (signOut, changeLanguage, navToUrl, ...) and the
 * data that goes with it.
 */
data class NativeAction(
    val type: String,
    val data: String?,
)
