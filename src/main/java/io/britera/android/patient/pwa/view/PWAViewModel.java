/*
 * Holds the PWA web-view screen state. uiState carries the current PWAUiState for the UI to
 * observe, while plain public fields hold flags that other classes read and write directly, such
 * as settingsOpened, which PWAActions sets. Each setter reads the current state, copies it with
 * one field replaced and writes the copy back, so the other five flags carry over.
 */
package io.britera.android.patient.pwa.view;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PWAViewModel extends ViewModel {
    public boolean settingsOpened;
    public boolean flagged;
    public boolean isAuthPage;
    public final MutableStateFlow<String> pageUrl;
    public boolean isFirstLoad;
    public final MutableStateFlow<PWAUiState> uiState;

    public PWAViewModel() {
        this.pageUrl = StateFlowKt.MutableStateFlow("");
        this.isFirstLoad = true;
        // The screen starts with pull-to-refresh enabled and every other flag off.
        this.uiState = StateFlowKt.MutableStateFlow(new PWAUiState(false, false, false, true, false, false));
    }

    public final void setRefreshEnabled(boolean enabled) {
        MutableStateFlow<PWAUiState> flow = this.uiState;
        // Mask 55 leaves only bit 8 clear, so only isPullToRefreshEnabled takes the new value.
        PWAUiState newState = PWAUiState.copy$default(flow.getValue(), false, false, false, enabled, false, false, 55);
        flow.getClass();
        flow.setValue(newState);
    }

    public final void setShowPermissionDeniedAlert(boolean show) {
        MutableStateFlow<PWAUiState> flow = this.uiState;
        // Mask 47 is 1+2+4+8+32; with bit 16 clear, only showPermissionDeniedAlert changes.
        PWAUiState newState = PWAUiState.copy$default(flow.getValue(), false, false, false, false, show, false, 47);
        flow.getClass();
        flow.setValue(newState);
    }

    public final void setShowPermissionExplanationAlert(boolean show) {
        MutableStateFlow<PWAUiState> flow = this.uiState;
        // Mask 31 is 1+2+4+8+16; with bit 32 clear, only showPermissionExplanationAlert changes.
        PWAUiState newState = PWAUiState.copy$default(flow.getValue(), false, false, false, false, false, show, 31);
        flow.getClass();
        flow.setValue(newState);
    }

    public final void setLoading(boolean show) {
        MutableStateFlow<PWAUiState> flow = this.uiState;
        // Mask 61 is 1+4+8+16+32; with bit 2 clear, only showLoadingScreen changes.
        PWAUiState newState = PWAUiState.copy$default(flow.getValue(), false, show, false, false, false, false, 61);
        flow.getClass();
        flow.setValue(newState);
    }

    public final void setRefreshing(boolean refreshing) {
        MutableStateFlow<PWAUiState> flow = this.uiState;
        // Mask 59 is 1+2+8+16+32; with bit 4 clear, only isRefreshing changes. PWAActions kind 0
        // sets it to true before reloading.
        PWAUiState newState = PWAUiState.copy$default(flow.getValue(), false, false, refreshing, false, false, false, 59);
        flow.getClass();
        flow.setValue(newState);
    }

    public final void setSettingsOpened(boolean opened) {
        this.settingsOpened = opened;
    }

    /** Both buttons of the explanation dialog close it. */
    public final void actionExplanationAlertDismiss(boolean confirmed) {
        setShowPermissionExplanationAlert(false);
    }

    /** Both buttons of the denied dialog close it; the screen opens the app settings on OK. */
    public final void actionDeniedAlertDismiss(boolean openSettings) {
        setShowPermissionDeniedAlert(false);
    }
}
