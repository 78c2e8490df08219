/*
 * Click callback whose effect depends on kind. Kind 0 calls c() on the SettingsActivity
 * back-pressed dispatcher. Kind 1 asks the activity to handle option8 with its view model's
 * response. Any other kind rewrites the SettingsViewModel state. The type of target must match the
 * kind, because each branch casts it.
 */
package io.britera.android.patient.settings.view;

import j2.p_2;
import settings.options.SettingOptions;
import settings.viewmodel.SettingsUiState;
import settings.viewmodel.SettingsViewModel;
import t2.a_2;

public final class SettingsClickAction implements a_2 {
    public final int kind;
    public final Object target;

    public SettingsClickAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // kind 0 goes back, kind 1 opens an option, any other kind updates the settings state
    @Override
    public final Object invoke() {
        Object result;
        int kind = this.kind;
        Object o = this.target;
        switch(kind) {
            case 0: {
                ((SettingsActivity)o).getOnBackPressedDispatcher().c();
                result = p_2.a;
                break;
            }
            case 1: {
                SettingOptions option8 = SettingOptions.option8;
                int stable = SettingsActivity.$stable;
                ((SettingsActivity)o).handleOption(option8, ((SettingsActivity)o).getViewModel().response);
                result = p_2.a;
                break;
            }
            default: {
                SettingsViewModel viewModel = (SettingsViewModel)o;
                // Same state rewrite as the non-zero kind of SettingsCallbackAction, a
                // copy$default of the current value stored through j, but no callback follows it.
                viewModel.settingsState.j(null, SettingsUiState.copy$default(((SettingsUiState)viewModel.settingsState.getValue()), null, null, 5));
                result = p_2.a;
            }
        }
        return result;
    }
}
