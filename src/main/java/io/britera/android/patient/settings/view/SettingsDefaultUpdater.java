/*
 * Restart callback that calls SettingsScreenKt.LanguageSelection again with the saved onAction
 * callback, the given Composer and the saved flags with bit 0 set.
 */
package io.britera.android.patient.settings.view;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import j2.p_2;
import t2.c_2;
import t2.e_2;

public final class SettingsDefaultUpdater implements e_2 {
    public final c_2 $onAction;
    public final int $$changed;

    public SettingsDefaultUpdater(c_2 $onAction, int $$changed) {
        this.$onAction = $onAction;
        this.$$changed = $$changed;
    }

    @Override
    public final Object invoke(Object iComposer, Object iNum) {
        ((Integer)iNum).intValue();
        SettingsScreenKt.LanguageSelection(this.$onAction, ((Composer)iComposer), RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return p_2.a;
    }
}
