package io.britera.android.patient.settings.view

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import broadcast.EventBroadcaster
import compose.LanguageSelectionContent
import compose.RouteSerializerHolder
import settings.options.SettingItem
import settings.options.SettingOptions
import java.util.Locale

/**
 * One class serves three callbacks chosen by tag. For tags 0 and 1 the context must be a
 * SettingsActivity, and for tag 0 p1 must be a SettingItem. Any other tag needs p1 to be a
 * NavGraphBuilder, or the cast throws.
 */
internal class SettingsActionHandler(private val context: Context, private val tag: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // tag 0: a settings item was picked, tag 1: a language was picked, otherwise: builds the navigation graph
        if(tag == 0) {
            val selected = p1 as SettingItem
            val act = context as SettingsActivity
            // Sign out finishes at once, with no title broadcast.
            if(selected.action != SettingOptions.SIGN_OUT) {

                // the title sent with the broadcast is always resolved in English
                val locale = Locale.ENGLISH
                val configuration = Configuration(act.resources.configuration)
                configuration.setLocale(locale)
                val configurationContext = act.createConfigurationContext(configuration)
                val barTitle = configurationContext.getString(selected.titleRes)

                val intent = Intent("setting_event_broadcast")
                intent.putExtra("title", barTitle)
                // The broadcast goes out before finishing, so it is sent while the activity is
                // still alive.
                EventBroadcaster.getInstance(act).send(intent)

                act.finishWithResult(selected.action, act.viewModel.response)

            } else { act.finishWithResult(SettingOptions.SIGN_OUT, act.viewModel.response) }
        } else if(tag == 1) {
            // p1 is the picked language code; it is saved before the PWA is told to switch.
            saveLanguage(context, p1 as String)
            (context as SettingsActivity).finishWithResult(SettingOptions.CHANGE_LANGUAGE, null)
        } else {

                    val builder = p1 as NavGraphBuilder
                    builder.composable<RouteSerializerHolder.LanguageSelection>(
                        content = LanguageSelectionContent(context)
                    )

        }
    }
}
