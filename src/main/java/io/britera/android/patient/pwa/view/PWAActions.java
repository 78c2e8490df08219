/*
 * A Function0 whose kind, fixed at construction, picks one of four actions on target. Kind 0
 * reloads the PWAActivity web view, 1 steps back in its history, and 2 opens the system
 * app-details settings for this package; any other value invokes target as a Function0. Target is
 * cast only at invoke time, so a target of the wrong type throws ClassCastException only when the
 * action runs.
 */
package io.britera.android.patient.pwa.view;

import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PWAActions implements Function0 {

    public final int kind;
    public final Object target;

    public PWAActions(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                String tag = PWAActivity.TAG;
                PWAActivity activity = (PWAActivity) target;
                // The view model is marked refreshing before the reload is requested, so uiState
                // already shows isRefreshing as true when the reload starts.
                activity.getViewModel().setRefreshing(true);
                activity.getWebView().reload();
                return unit;
            case 1:
                PWAActivity activity2 = (PWAActivity) target;
                // Back is attempted only when the web view has history; otherwise this kind does
                // nothing.
                if (activity2.getWebView().canGoBack()) {
                    activity2.getWebView().goBack();
                }
                return unit;
            case 2:
                String tag2 = PWAActivity.TAG;
                PWAActivity activity3 = (PWAActivity) target;
                // The field is written directly, with the same effect as calling
                // setSettingsOpened(true), and before the settings screen is started.
                activity3.getViewModel().settingsOpened = true;
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Uri.fromParts builds a package-scheme URI from this app's package name, which
                // selects whose details page the settings screen shows.
                intent.setData(Uri.fromParts("package", activity3.getPackageName(), null));
                activity3.startActivity(intent);
                return unit;
            default:
                Function0 callback = (Function0) target;
                // A null callback makes this kind a no-op.
                if (callback != null) {
                    callback.invoke();
                }
                return unit;
        }
    }
}
