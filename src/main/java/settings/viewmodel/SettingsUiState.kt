package settings.viewmodel

import io.britera.android.patient.settings.data.SettingsCategory
import settings.options.SettingItem

/**
 * State of the settings screen: the user's name, whether the sign-out confirmation shows, and the
 * rows to show.
 */
data class SettingsUiState(
    val name: String,
    val showSignOutDialog: Boolean,
    val settings: List<SettingItem>,
) {
    /** The name under the header. */
    val userName: String get() = name

    /** The rows grouped by section, in the order their sections first appear. */
    val settingsCategories: List<SettingsCategoryItems>
        get() = settings.groupBy { it.category }.map { (category, items) -> SettingsCategoryItems(category, items) }
}

/** The rows of one section of the settings screen. */
data class SettingsCategoryItems(
    val categoryName: SettingsCategory,
    val settings: List<SettingItem>,
)
