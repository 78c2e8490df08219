/*
 * Supplies the activity's composable content, handing FEScreen the activity's WebView and view
 * model and wiring refresh, back and retry to actions that are built anew each time a callback
 * fires.
 */
package io.britera.android.patient.pwa.view

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

class PWAScreenContent(
    private val activity: PWAActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        FEScreen(
            modifier = Modifier.fillMaxSize(),
            webView = activity.webView,
            viewModel = activity.viewModel,
            onRefresh = { PWAActions(activity, 0).invoke() },
            onBackPress = { PWAActions(activity, 1).invoke() },
            onRetry = { PWAVisibilityAction(activity.viewModel, 1).invoke() }
        )
    }
}
