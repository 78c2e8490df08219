/*
 * Restart callback for the SettingItem composable. It keeps the arguments of one call. When
 * invoked with a Composer, it calls SettingsScreenKt.SettingItem again with the same item, select
 * callback, expanded flag, category and index.
 */
package io.britera.android.patient.settings.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import io.britera.android.patient.settings.data.SettingsCategory;
import j2.p_2;
import settings.options.SettingItem;
import t2.c_2;
import t2.e_2;

public final class SettingsCategoryUpdater implements e_2 {
    public final SettingsCategory $category;
    public final int $$changed;
    public final int $index;
    public final SettingItem $item;
    public final boolean $itemExpanded;
    public final c_2 $onSelect;

    public SettingsCategoryUpdater(SettingItem $item, c_2 $onSelect, boolean $itemExpanded, SettingsCategory $category, int $$changed, int $index) {
        this.$item = $item;
        this.$onSelect = $onSelect;
        this.$itemExpanded = $itemExpanded;
        this.$category = $category;
        this.$$changed = $$changed;
        this.$index = $index;
    }

    @Override
    public final Object invoke(Object iComposer, Object iNum) {
        ((Integer)iNum).getClass();
        // Sets bit 0 of the saved change flags and passes them through updateChangedFlags; the
        // index follows the flags, matching SettingItem's parameter order.
        SettingsScreenKt.SettingItem(this.$item, this.$onSelect, this.$itemExpanded, this.$category, ((Composer)iComposer), RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$index);
        return p_2.a;
    }
}
