package browser

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/** Builds the intent that opens a link in a custom tab, with the toolbar colour of [colorScheme]. */
class TabIntentBuilder {
    val colorScheme = ColorScheme()

    class ColorScheme {
        var toolbarColor: Int = 0
    }

    fun build(): CustomTabsIntent = CustomTabsIntent.Builder()
        .setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(colorScheme.toolbarColor).build())
        .build()
}
