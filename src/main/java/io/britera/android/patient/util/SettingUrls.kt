package io.britera.android.patient.util

import io.britera.android.patient.model.SettingActionResponse
import io.britera.android.patient.settings.options.SettingAction
import settings.options.SettingOptions

/**
 * The URL of a settings action in the response the web page sent, or null when the response has
 * none (the row is then not shown). Language and sign out have no page of their own: they stand
 * on the settings screen URL.
 */
fun SettingAction.findUrl(response: SettingActionResponse?): String? {
    val data = response?.data ?: return null
    val items = data.listItems
    return when (this) {
        SettingOptions.firstProfileAction -> items?.accountUrl
        SettingOptions.CHANGE_LANGUAGE -> data.settingScreenUrl
        SettingOptions.firstToolAction -> items?.tutorialUrl
        SettingOptions.secondToolAction -> items?.birthWishListUrl
        SettingOptions.thirdToolAction -> items?.pregnancyInfoUrl
        SettingOptions.fourthToolAction -> items?.privacyPolicyUrl
        SettingOptions.fifthToolAction -> items?.termsAndConditionsUrl
        SettingOptions.SIGN_OUT -> data.settingScreenUrl
        SettingOptions.additionalAction -> items?.careServicesAgreementUrl
        SettingOptions.extraAction -> items?.backUrl
        else -> null
    }
}
