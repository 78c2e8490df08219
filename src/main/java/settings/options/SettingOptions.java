/*
 * Stateless SettingAction singletons that tell settings rows apart by identity, and
 * SettingsViewModel pairs each with one SettingItem. SIGN_OUT and CHANGE_LANGUAGE are aliases for
 * existing instances, not new objects, so comparing against either name matches the same row.
 */
package settings.options;

import actions.SettingAction;

public final class SettingOptions extends SettingAction {
    /**
     * Declaration order here differs from the row order in SettingsViewModel, so a name's position
     * says nothing about its row.
     */
    public static final SettingOptions firstProfileAction = new SettingOptions();
    public static final SettingOptions additionalAction = new SettingOptions();
    public static final SettingOptions secondToolAction = new SettingOptions();
    public static final SettingOptions fifthToolAction = new SettingOptions();
    public static final SettingOptions extraAction = new SettingOptions();
    public static final SettingOptions secondProfileAction = new SettingOptions();
    public static final SettingOptions thirdToolAction = new SettingOptions();
    public static final SettingOptions sixthToolAction = new SettingOptions();
    public static final SettingOptions fourthToolAction = new SettingOptions();
    public static final SettingOptions firstToolAction = new SettingOptions();

    /** The sign-out row (the eighth item). */
    public static final SettingOptions SIGN_OUT = sixthToolAction;
    /** The language row (the profile item labelled label_language). */
    public static final SettingOptions CHANGE_LANGUAGE = secondProfileAction;
}
