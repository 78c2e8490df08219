/*
 * Two settings categories; getEntries returns a Kotlin EnumEntries view that is built once from
 * values() when the enum loads.
 */
package io.britera.android.patient.settings.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SettingsCategory {
    ProfileInformation, ToolsAndResources;
    private static final EnumEntries<SettingsCategory> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SettingsCategory> getEntries() {
        return $ENTRIES;
    }
}
