/*
 * Shows a web app in a WebView inside a pull-to-refresh container, with an optional back bar above
 * it and a white loading overlay on top. Every display choice comes from the view model's uiState:
 * the back bar, the loading overlay, the refresh spinner, whether pulling is allowed, and which
 * permission dialog is visible. User actions leave through the refresh, back and retry callbacks
 * or through the view model's dismiss calls. A dialog closes and the spinner stops only when new
 * state arrives with those flags cleared.
 */
package io.britera.android.patient.pwa.view

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.compose.AlertDialog
import io.britera.android.patient.R
import io.britera.android.patient.settings.view.rememberLocaleContext
import app.theme.ColorPalette

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FEScreen(
    modifier: Modifier,
    webView: WebView,
    viewModel: PWAViewModel,
    onRefresh: () -> Unit,
    onBackPress: () -> Unit,
    onRetry: (() -> Unit)? = null,
) {
    // Each new uiState value recomposes the screen, which reruns the AndroidView update block and
    // rechecks every flag below.
    val state by viewModel.uiState.collectAsState()
    // The explanation dialog's OK handler casts this context to PWAActivity, so the screen must be
    // hosted by that activity or the tap throws ClassCastException.
    val context = LocalContext.current
    // Dialog texts are read from this context rather than from context, so they follow whatever
    // locale it supplies.
    val localizedContext = rememberLocaleContext()
    // Hosts the WebView so that it supports pull-to-refresh.
    val swipe = remember { SwipeRefreshLayout(context) }
    // This runs on every recomposition, not only when the layout is first remembered, so the
    // spinner colours are set again each time.
    swipe.setColorSchemeColors(
        ColorPalette.primary.toArgb(),
        ColorPalette.secondary.toArgb()
    )
    Column(modifier.fillMaxWidth().background(Color.White)) {
        // The bar sits in the Column above the Box, so showing it pushes the WebView down instead
        // of overlapping it.
        if (state.showBackButton) {
            CenterAlignedTopAppBar(
                title = {},
                modifier = Modifier.height(52.dp).padding(end = 8.dp, bottom = 0.dp),
                navigationIcon = {
                    IconButton(onClick = onBackPress) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors()
                    .copy(containerColor = Color.Transparent),
            )
        }
        Box(Modifier.fillMaxSize()) {
            AndroidView(
                factory = {
                    swipe.apply {
                        // The factory runs once per AndroidView, and addView throws if webView
                        // already has a parent, so the same WebView must not still be attached
                        // elsewhere when this screen enters composition.
                        addView(webView)
                        // A pull calls onRefresh, and the update block below then sets the spinner
                        // from state.isRefreshing.
                        setOnRefreshListener { onRefresh() }
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = {
                    it.isRefreshing = state.isRefreshing
                    it.isEnabled = state.isPullToRefreshEnabled
                },
            )
            // Because it is drawn after the AndroidView in the same Box, this white layer covers
            // the whole WebView while the flag is true.
            if (state.showLoadingScreen) {
                Box(
                    Modifier.fillMaxSize().background(Color.White),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
            }
            // These strings are looked up again on each recomposition of the Box.
            val title = localizedContext.getString(R.string.alert_location_permission_title)
            val message = localizedContext.getString(R.string.alert_location_permission_explanation)
            val confirmButton = localizedContext.getString(R.string.alert_ok)
            val dismissButton = localizedContext.getString(R.string.alert_cancel)
            // Both dialogs are always composed, and their show flags decide visibility. OK asks for
            // the permissions again; the dismiss button calls onRetry instead of the view model,
            // so it does nothing when onRetry is null.
            AlertDialog(
                title = title,
                supportingText = message,
                confirmLabel = confirmButton,
                dismissLabel = dismissButton,
                visible = state.showPermissionExplanationAlert,
                onConfirm = {
                    viewModel.actionExplanationAlertDismiss(true)
                    (context as PWAActivity).hasCameraAndAudioPermissions()
                },
                onDismiss = { onRetry?.invoke() },
            )
            // The denied dialog reuses alert_ok for its confirm label but declines with
            // alert_no_thanks rather than alert_cancel.
            val deniedTitle = localizedContext.getString(R.string.alert_location_permission_denied_title)
            val deniedMessage = localizedContext.getString(R.string.alert_location_permission_denied)
            val deniedConfirmButton = localizedContext.getString(R.string.alert_ok)
            val decline = localizedContext.getString(R.string.alert_no_thanks)
            // Both buttons dismiss through the view model, and the flag tells it which button was
            // chosen; OK then opens this app's settings page.
            AlertDialog(
                title = deniedTitle,
                supportingText = deniedMessage,
                confirmLabel = deniedConfirmButton,
                dismissLabel = decline,
                visible = state.showPermissionDeniedAlert,
                onConfirm = {
                    viewModel.actionDeniedAlertDismiss(true)
                    PWAActions(context, 2).invoke()
                },
                onDismiss = { viewModel.actionDeniedAlertDismiss(false) },
            )
        }
    }
}
