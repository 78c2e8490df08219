/*
 * An immutable snapshot of the PWA screen's six display flags, with value equality, a hash, a
 * readable string and a copy that replaces only chosen fields. PWAViewModel keeps one in a
 * MutableStateFlow and writes a new copy for each change. Because StateFlow compares values with
 * equals, observers see an update only when some flag actually differs.
 */
package io.britera.android.patient.pwa.view;

import util.BuilderUtils;

public final class PWAUiState {
    public final boolean isPullToRefreshEnabled;
    public final boolean isRefreshing;
    public final boolean showBackButton;
    public final boolean showLoadingScreen;
    public final boolean showPermissionDeniedAlert;
    public final boolean showPermissionExplanationAlert;

    /**
     * Parameter order differs from field declaration order; copy$default and PWAViewModel both
     * pass values in this constructor order.
     */
    public PWAUiState(boolean showBackButton, boolean showLoadingScreen, boolean isRefreshing, boolean isPullToRefreshEnabled, boolean showPermissionDeniedAlert, boolean showPermissionExplanationAlert) {
        this.showBackButton = showBackButton;
        this.showLoadingScreen = showLoadingScreen;
        this.isRefreshing = isRefreshing;
        this.isPullToRefreshEnabled = isPullToRefreshEnabled;
        this.showPermissionDeniedAlert = showPermissionDeniedAlert;
        this.showPermissionExplanationAlert = showPermissionExplanationAlert;
    }

    // Each set bit of the mask keeps the current value of the matching field.
    public static PWAUiState copy$default(PWAUiState state, boolean showBackButton, boolean showLoadingScreen, boolean isRefreshing, boolean isPullToRefreshEnabled, boolean showPermissionDeniedAlert, boolean showPermissionExplanationAlert, int mask) {
        // Example: mask 55 is 1+2+4+16+32, so every field except isPullToRefreshEnabled (bit 8)
        // comes from state, and only that argument is used. Mask 0 uses all six arguments, and
        // mask 63 reproduces state.
        if ((mask & 1) != 0) {
            showBackButton = state.showBackButton;
        }
        if ((mask & 2) != 0) {
            showLoadingScreen = state.showLoadingScreen;
        }
        if ((mask & 4) != 0) {
            isRefreshing = state.isRefreshing;
        }
        if ((mask & 8) != 0) {
            isPullToRefreshEnabled = state.isPullToRefreshEnabled;
        }
        if ((mask & 16) != 0) {
            showPermissionDeniedAlert = state.showPermissionDeniedAlert;
        }
        if ((mask & 32) != 0) {
            showPermissionExplanationAlert = state.showPermissionExplanationAlert;
        }
        // With mask 0 no field of state is read, so this call makes a null state throw
        // NullPointerException in that case too.
        state.getClass();
        return new PWAUiState(showBackButton, showLoadingScreen, isRefreshing, isPullToRefreshEnabled, showPermissionDeniedAlert, showPermissionExplanationAlert);
    }

    public final int hashCode() {
        // The hash starts from showBackButton's hash times 31 and folds in the next four fields,
        // in constructor order, through combineHash with multiplier 31. The last field's hash is
        // then added, so all six fields feed the result, matching the six that equals compares.
        return Boolean.hashCode(this.showPermissionExplanationAlert) + BuilderUtils.combineHash(BuilderUtils.combineHash(BuilderUtils.combineHash(BuilderUtils.combineHash(Boolean.hashCode(this.showBackButton) * 31, 31, this.showLoadingScreen), 31, this.isRefreshing), 31, this.isPullToRefreshEnabled), 31, this.showPermissionDeniedAlert);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof PWAUiState)) {
            return false;
        }
        PWAUiState state = (PWAUiState) obj;
        // Fields are compared in constructor order, and the first difference returns false.
        if (this.showBackButton != state.showBackButton) {
            return false;
        }
        if (this.showLoadingScreen != state.showLoadingScreen) {
            return false;
        }
        if (this.isRefreshing != state.isRefreshing) {
            return false;
        }
        if (this.isPullToRefreshEnabled != state.isPullToRefreshEnabled) {
            return false;
        }
        if (this.showPermissionDeniedAlert != state.showPermissionDeniedAlert) {
            return false;
        }
        return this.showPermissionExplanationAlert == state.showPermissionExplanationAlert;
    }

    public final String toString() {
        // For the view model's starting state this yields PWAUiState(showBackButton=false,
        // showLoadingScreen=false, isRefreshing=false, isPullToRefreshEnabled=true,
        // showPermissionDeniedAlert=false, showPermissionExplanationAlert=false).
        StringBuilder sb = new StringBuilder("PWAUiState(showBackButton=");
        sb.append(this.showBackButton);
        sb.append(", showLoadingScreen=");
        sb.append(this.showLoadingScreen);
        sb.append(", isRefreshing=");
        sb.append(this.isRefreshing);
        sb.append(", isPullToRefreshEnabled=");
        sb.append(this.isPullToRefreshEnabled);
        sb.append(", showPermissionDeniedAlert=");
        sb.append(this.showPermissionDeniedAlert);
        sb.append(", showPermissionExplanationAlert=");
        sb.append(this.showPermissionExplanationAlert);
        sb.append(')');
        return sb.toString();
    }
}
