package actions

/**
 * Base of the settings screen actions (settings.options.SettingOptions).
 */
abstract class SettingAction
