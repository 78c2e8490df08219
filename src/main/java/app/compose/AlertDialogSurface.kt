/*
 * Draws a full-screen box tinted with the scrim color and centers the alert dialog content inside
 * it. The instance is drawn by calling it as a composable, which passes all seven constructor
 * values unchanged to showAlertDialogContent.
 */
package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.theme.ScrimColor

/**
 * Full-screen backdrop that shows the alert dialog content centered.
 */
class AlertDialogSurface(
    val title: String,
    val text: String,
    val confirmLabel: String,
    val dismissLabel: String,
    val subtitle: String,
    val confirmButton: () -> Unit,
    val dismissButton: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Because the box fills the whole screen, the scrim covers everything behind the dialog.
        Box(
            modifier = Modifier.fillMaxSize().background(ScrimColor),
            contentAlignment = Alignment.Center,
        ) {
            showAlertDialogContent(title, text, confirmLabel, dismissLabel, subtitle, confirmButton, dismissButton)
        }
    }
}
