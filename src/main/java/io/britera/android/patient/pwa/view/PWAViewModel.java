package io.britera.android.patient.pwa.view;

import androidx.lifecycle.ViewModel;

import kotlinx.coroutines.flow.M_2;
import kotlinx.coroutines.flow.h_2;

/**
 * Holds the PWA screen state. Each setter replaces exactly one field of uiState and keeps the
 * rest.
 */
public final class PWAViewModel extends ViewModel {
    public boolean settingsOpened;
    public boolean flagged;
    public final M_2 textState;
    public boolean isFirstLoad;
    public final M_2 uiState;

    public PWAViewModel() {
        this.textState = h_2.b("");
        this.isFirstLoad = true;
        // The initial state has pull-to-refresh enabled and every other flag false.
        this.uiState = h_2.b(new PWAUiState(false, false, false, true, false, false));
    }

    public final void setPullToRefreshEnabled(boolean enabled) {
        M_2 flow = this.uiState;
        // Mask 55 keeps every bit except 8, so only isPullToRefreshEnabled changes.
        PWAUiState newState = PWAUiState.copy$default((PWAUiState) flow.getValue(), false, false, false, enabled, false, false, 55);
        flow.getClass();
        flow.j(null, newState);
    }

    public final void setShowPermissionDeniedAlert(boolean show) {
        M_2 flow = this.uiState;
        // Mask 47 keeps every bit except 16, so only showPermissionDeniedAlert changes.
        PWAUiState newState = PWAUiState.copy$default((PWAUiState) flow.getValue(), false, false, false, false, show, false, 47);
        flow.getClass();
        flow.j(null, newState);
    }

    public final void setShowPermissionExplanationAlert(boolean show) {
        M_2 flow = this.uiState;
        // Mask 31 keeps every bit except 32, so only showPermissionExplanationAlert changes.
        PWAUiState newState = PWAUiState.copy$default((PWAUiState) flow.getValue(), false, false, false, false, false, show, 31);
        flow.getClass();
        flow.j(null, newState);
    }

    public final void setShowLoadingScreen(boolean show) {
        M_2 flow = this.uiState;
        // Mask 61 keeps every bit except 2, so only showLoadingScreen changes.
        PWAUiState newState = PWAUiState.copy$default((PWAUiState) flow.getValue(), false, show, false, false, false, false, 61);
        flow.getClass();
        flow.j(null, newState);
    }

    public final void setRefreshing(boolean refreshing) {
        M_2 flow = this.uiState;
        // Mask 59 keeps every bit except 4, so only isRefreshing changes.
        PWAUiState newState = PWAUiState.copy$default((PWAUiState) flow.getValue(), false, false, refreshing, false, false, false, 59);
        flow.getClass();
        flow.j(null, newState);
    }
}
