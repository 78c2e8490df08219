/*
 * One callback class with two shapes chosen by kind. Kind 0 hands a SettingItem to a c_2 callback.
 * Other kinds rewrite the SettingsViewModel state and then run an a_2 callback. What target and
 * argument hold depends on kind, because each branch casts them, so callers must pair them to
 * match.
 */
package io.britera.android.patient.settings.view;

import j2.p_2;
import settings.options.SettingItem;
import settings.viewmodel.SettingsUiState;
import settings.viewmodel.SettingsViewModel;
import t2.a_2;
import t2.c_2;

public final class SettingsCallbackAction implements a_2 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public SettingsCallbackAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    // kind 0 passes the item to the callback; any other kind updates the settings state, then runs the callback
    @Override
    public final Object invoke() {
        Object result;
        int kind = this.kind;
        Object target = this.target;
        switch(kind) {
            case 0: {
                ((c_2)target).invoke(((SettingItem)this.argument));
                result = p_2.a;
                break;
            }
            default: {
                SettingsViewModel viewModel = (SettingsViewModel)target;
                // Reads the current SettingsUiState, builds a copy through copy$default with two
                // nulls and 5, and stores it through j; this write finishes before the callback
                // below runs.
                viewModel.settingsState.j(null, SettingsUiState.copy$default(((SettingsUiState)viewModel.settingsState.getValue()), null, null, 5));
                ((a_2)this.argument).invoke();
                result = p_2.a;
            }
        }
        return result;
    }
}
