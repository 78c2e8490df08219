package compose

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import io.britera.android.patient.settings.view.LanguageSelection
import io.britera.android.patient.settings.view.saveLanguage

/**
 * The navigation host of the main screen. Its graph is built by the settings action handler
 * (any tag other than 0 and 1): the language selection.
 */
@Composable
fun ScreenContent(navController: NavHostController, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    NavHost(
        navController = navController,
        startDestination = RouteSerializerHolder.LanguageSelection,
        modifier = modifier,
        builder = { io.britera.android.patient.settings.view.SettingsActionHandler(context, 2).invoke(this) },
    )
}

/** The language selection destination: a pick is saved as the app language. */
fun LanguageSelectionContent(context: Context): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    { LanguageSelection { code -> saveLanguage(context, code) } }
