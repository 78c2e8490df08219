package io.britera.android.patient.pwa.view

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class PWAScreenContent(
    private val activity: PWAActivity
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        FEScreen(
            modifier = Modifier.fillMaxSize(),
            webView = activity.webView,
            uiState = activity.viewModel,
            onShowLoadingScreen = remember(activity) { PWAActionCallback(activity, 0) },
            onGetPermissionStatus = remember(activity) { PWAActionCallback(activity, 1) },
            onSignout = remember(activity) { PWAActionCallback(activity, 2) }
        )
    }
}
