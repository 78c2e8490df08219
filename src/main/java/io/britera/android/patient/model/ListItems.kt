/*
 * Holds a set of URL strings that Gson reads from JSON keys with the same camelCase names.
 */
package io.britera.android.patient.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so any key missing from the JSON leaves that URL
 * null, and callers must null-check each one before use.
 */
data class ListItems(
    @SerializedName("accountUrl")
    var accountUrl: String? = null,
    @SerializedName("pregnancyInfoUrl")
    var pregnancyInfoUrl: String? = null,
    @SerializedName("tutorialUrl")
    var tutorialUrl: String? = null,
    @SerializedName("birthWishListUrl")
    var birthWishListUrl: String? = null,
    @SerializedName("privacyPolicyUrl")
    var privacyPolicyUrl: String? = null,
    @SerializedName("termsAndConditionsUrl")
    var termsAndConditionsUrl: String? = null,
    @SerializedName("backUrl")
    var backUrl: String? = null,
    @SerializedName("careServicesAgreementUrl")
    var careServicesAgreementUrl: String? = null
)
