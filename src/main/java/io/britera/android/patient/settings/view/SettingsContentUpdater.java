/*
 * Restart callback for SettingsScreen. It keeps the view model, the four callbacks and the
 * caller's change flags. On invoke it calls SettingsScreenKt.SettingsScreen again with them and
 * the supplied Composer.
 */
package io.britera.android.patient.settings.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import j2.p_2;
import settings.viewmodel.SettingsViewModel;
import t2.a_2;
import t2.c_2;
import t2.e_2;

public final class SettingsContentUpdater implements e_2 {
    public final int $$changed;
    public final a_2 $onBack;
    public final c_2 $onCategorySelected;
    public final c_2 $onReset;
    public final a_2 $onSettingClick;
    public final SettingsViewModel $viewModel;

    public SettingsContentUpdater(SettingsViewModel $viewModel, c_2 $onCategorySelected, a_2 $onBack, a_2 $onSettingClick, c_2 $onReset, int $changed) {
        this.$viewModel = $viewModel;
        this.$onCategorySelected = $onCategorySelected;
        this.$onBack = $onBack;
        this.$onSettingClick = $onSettingClick;
        this.$onReset = $onReset;
        this.$$changed = $changed;
    }

    @Override
    public final Object invoke(Object iComposer, Object iNum) {
        ((Integer)iNum).intValue();
        // Bit 0 is set on the saved flags before updateChangedFlags; the Integer argument above is
        // cast and then ignored.
        SettingsScreenKt.SettingsScreen(this.$viewModel, this.$onCategorySelected, this.$onBack, this.$onSettingClick, this.$onReset, ((Composer)iComposer), RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return p_2.a;
    }
}
