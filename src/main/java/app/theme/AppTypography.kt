/*
 * Defines one Material 3 Typography, which AppTheme installs and AlertDialogButton reads for its
 * titleSmall style. Four styles are set here: titleMedium, titleSmall and labelMedium use bundled
 * font resources, and bodyLarge uses the default family. Every other style keeps the Typography
 * defaults.
 */
package app.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.britera.android.patient.R

/**
 * App-wide typography configuration.
 */
object AppTypography {
    /**
     * In each of the four styles the line height is larger than the font size; for example,
     * titleSmall sets 18 sp lines for 13 sp text.
     */
    val typography = Typography(
        titleMedium = TextStyle(
            fontFamily = FontFamily(
                Font(R.font.display_regular)
            ),
            fontWeight = FontWeight.Normal,
            fontSize = 24.sp,
            lineHeight = 30.sp,
            letterSpacing = (-0.1).sp
        ),
        titleSmall = TextStyle(
            fontFamily = FontFamily(
                Font(R.font.hanken_grotesk_regular)
            ),
            fontWeight = FontWeight.Normal,
            fontSize = 13.sp,
            lineHeight = 18.sp
        ),
        bodyLarge = TextStyle(
            fontFamily = FontFamily.Default,
            fontWeight = FontWeight.Normal,
            fontSize = 16.sp,
            lineHeight = 24.sp,
            letterSpacing = 0.5.sp
        ),
        labelMedium = TextStyle(
            fontFamily = FontFamily(
                Font(R.font.roboto_mono_regular)
            ),
            fontWeight = FontWeight.Normal,
            fontSize = 18.sp,
            lineHeight = 26.sp,
            letterSpacing = (-0.04).sp
        ),
    )

    // The styles the settings screen reads directly.
    val labelMedium get() = typography.labelMedium
    /**
     * displayMedium is not set above, so this getter returns the Material default style rather
     * than one using an app font.
     */
    val displayMedium get() = typography.displayMedium
}
