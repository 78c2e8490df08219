package settings.options

import io.britera.android.patient.settings.data.SettingsCategory

/**
 * One row of the settings screen: its label and icon resources, its section and its action.
 */
data class SettingItem(
    val labelRes: Int,
    val iconRes: Int,
    val category: SettingsCategory,
    val action: SettingOptions,
) {
    /** The label, as the title sent to the web page. */
    val titleRes: Int get() = labelRes
}
