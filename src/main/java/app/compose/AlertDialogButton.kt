package app.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import app.theme.AppTypography

/**
 * Label content of a button in the alert dialog.
 *
 * @property label The HTML text label of the button.
 * @property variant 0 for a regular-weight label, any other value for a semi-bold one.
 */
class AlertDialogButton(val label: String, private val variant: Int) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The label is parsed as HTML and flattened to plain text. Tags are dropped, any styling
        // they carried is lost, and entities become characters.
        val decodedHtml = HtmlCompat.fromHtml(label, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        // The explicit fontSize and fontWeight override titleSmall's 13sp and Normal weight.
        Text(
            text = decodedHtml,
            fontSize = 17.sp,
            fontWeight = if (variant == 0) FontWeight(400) else FontWeight(600),
            style = AppTypography.typography.titleSmall,
        )
    }
}
