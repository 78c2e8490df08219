/*
 * Holds the arguments of one FEScreen call (modifier, web view, view model, three callbacks and
 * two flag words) and repeats that call each time Compose invokes it with a Composer and an
 * Integer. The Integer is only cast, so null or another type throws, and its value is then
 * ignored.
 */
package io.britera.android.patient.pwa.view;

import android.webkit.WebView;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PWAWebViewContent implements Function2 {

    public final Modifier modifier;
    public final WebView webView;
    public final PWAViewModel viewModel;
    public final Function0 onBack;
    public final Function0 onRefresh;
    public final Function0 onRetry;
    public final int changedFlags;
    public final int changedFlags2;

    public PWAWebViewContent(Modifier modifier, WebView webView, PWAViewModel viewModel, Function0 onBack, Function0 onRefresh, Function0 onRetry, int changedFlags, int changedFlags2) {
        this.modifier = modifier;
        this.webView = webView;
        this.viewModel = viewModel;
        this.onBack = onBack;
        this.onRefresh = onRefresh;
        this.onRetry = onRetry;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public Object invoke(Object a, Object b) {
        Composer composer = (Composer) a;
        ((Integer) b).getClass();
        // Only the first flag word gets bit 0 set and passes through updateChangedFlags, so a
        // stored 8 becomes updateChangedFlags(9). changedFlags2 is passed on exactly as stored.
        PWAScreenKt.FEScreen(
            this.modifier, this.webView, this.viewModel,
            this.onBack, this.onRefresh, this.onRetry,
            composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), this.changedFlags2);
        return Unit.INSTANCE;
    }
}
