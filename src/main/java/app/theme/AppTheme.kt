/*
 * Picks a Material 3 color scheme and wraps composable content in MaterialTheme with the app
 * typography. Theme uses wallpaper-based dynamic colors when they are requested and the device
 * supports them, and otherwise falls back to the fixed dark or light scheme.
 */
package app.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * App theme with Material Design 3 support.
 */
object AppTheme {
    val darkColorScheme = darkColorScheme(
        primary = ColorA,
        secondary = ColorB,
        tertiary = ColorC,
    )

    val lightColorScheme = lightColorScheme(
        primary = ColorD,
        secondary = ColorE,
        tertiary = ColorF,
    )

    @Composable
    fun Theme(
        darkTheme: Boolean = isSystemInDarkTheme(),
        dynamicColor: Boolean = true,
        content: @Composable () -> Unit
    ) {
        // Dynamic colors are only available from Android 12 on.
        val colorScheme = when {
            dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                // LocalContext is read only in this branch, because the dynamic schemes are built
                // from the context.
                val context = LocalContext.current
                if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
            }
            // With dynamicColor false, or on an older device, only the darkTheme flag chooses
            // between the two fixed schemes.
            darkTheme -> darkColorScheme
            else -> lightColorScheme
        }

        // Typography comes from AppTypography whichever color scheme was chosen.
        MaterialTheme(
            colorScheme = colorScheme,
            typography = AppTypography.typography,
            content = content
        )
    }
}
