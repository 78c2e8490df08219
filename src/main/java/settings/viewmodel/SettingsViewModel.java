/*
 * Holds the settings screen state as a MutableStateFlow of SettingsUiState, plus a fixed list of
 * eight setting rows. The state starts with an empty name, a false flag and an empty settings
 * list. dismissSignOutDialog replaces the state with a copy that keeps the name and settings and
 * sets the flag to false, and signOut does nothing but call it.
 */
package settings.viewmodel;

import androidx.lifecycle.ViewModel;

import io.britera.android.patient.model.SettingActionResponse;
import io.britera.android.patient.settings.data.SettingsCategory;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import settings.options.SettingItem;
import settings.options.SettingOptions;

public final class SettingsViewModel extends ViewModel {

    public final MutableStateFlow<SettingsUiState> settingsState;

    /**
     * Two ProfileInformation rows come first, then six ToolsAndResources rows; the fourth and
     * fifth tool rows share the same second resource id.
     */
    public final List<SettingItem> settingOptions;

    public SettingActionResponse response;

    public SettingsViewModel() {
        super();

        this.settingsState = StateFlowKt.MutableStateFlow(
                new SettingsUiState("", false, EmptyList.INSTANCE)
        );

        this.settingOptions = CollectionsKt.listOf(
                new SettingItem[]{
                        new SettingItem(2131820571, 2131165361, SettingsCategory.ProfileInformation, SettingOptions.firstProfileAction),
                        new SettingItem(2131820827, 2131165383, SettingsCategory.ProfileInformation, SettingOptions.secondProfileAction),
                        new SettingItem(2131820852, 2131165392, SettingsCategory.ToolsAndResources, SettingOptions.firstToolAction),
                        new SettingItem(2131820575, 2131165393, SettingsCategory.ToolsAndResources, SettingOptions.secondToolAction),
                        new SettingItem(2131820828, 2131165384, SettingsCategory.ToolsAndResources, SettingOptions.thirdToolAction),
                        new SettingItem(2131820847, 2131165391, SettingsCategory.ToolsAndResources, SettingOptions.fourthToolAction),
                        new SettingItem(2131820590, 2131165391, SettingsCategory.ToolsAndResources, SettingOptions.fifthToolAction),
                        new SettingItem(2131820839, 2131165388, SettingsCategory.ToolsAndResources, SettingOptions.sixthToolAction)
                }
        );
    }

    /**
     * Returns the mutable flow itself, so callers can also write to the state.
     */
    public final MutableStateFlow<SettingsUiState> getUiState() {
        return settingsState;
    }

    public final void dismissSignOutDialog() {
        // A new SettingsUiState is built and set as the value, with name and settings carried over
        // unchanged from the current state.
        settingsState.setValue(new SettingsUiState(settingsState.getValue().getName(), false, settingsState.getValue().getSettings()));
    }

    /** The sign-out was confirmed: the dialog closes; the PWA ends the web session. */
    public final void signOut() {
        dismissSignOutDialog();
    }
}
