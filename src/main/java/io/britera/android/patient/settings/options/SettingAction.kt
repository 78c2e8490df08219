package io.britera.android.patient.settings.options

/** The settings action base under the name the settings screen imports. */
typealias SettingAction = actions.SettingAction
