package app.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's Compose colours (ColorPalette.java holds the same values as packed longs, which Kotlin
 * cannot read as Color; it is left out of the build), with the names the screens use.
 */
object ColorPalette {
    val purple80 = Color(0xFFD0BCFF)
    val purpleGrey80 = Color(0xFFCCC2DC)
    val pink80 = Color(0xFFEFB8C8)
    val purple40 = Color(0xFF6650A4)
    val purpleGrey40 = Color(0xFF625B71)
    val pink40 = Color(0xFF7D5260)
    val blue = Color(0xFF007AFF)
    val paleGray = Color(0xFFE4E4E4)
    val lightGray = Color(0xFFE1E1E1)
    val halfBlack = Color(0x80000000)
    val teal = Color(0xFF0B748E)

    // pull-to-refresh spinner
    val primary = blue
    val secondary = teal

    // alert dialog
    val dialogBackground = paleGray
    val divider = lightGray
    val buttonContent = blue
}

// Dark scheme of AppTheme
val ColorA = ColorPalette.purple80
val ColorB = ColorPalette.purpleGrey80
val ColorC = ColorPalette.pink80

// Light scheme of AppTheme
val ColorD = ColorPalette.purple40
val ColorE = ColorPalette.purpleGrey40
val ColorF = ColorPalette.pink40
