package io.britera.android.patient.settings.data;

import kotlin.enums.a_2;

public enum SettingsCategory {
    ProfileInformation, ToolsAndResources;
    /**
     * Built once when the class loads, from values(); getEntries always returns this one shared
     * instance.
     */
    private static final n2.a_2 $ENTRIES = a_2.a(values());

    public static n2.a_2 getEntries() {
        return $ENTRIES;
    }
}
