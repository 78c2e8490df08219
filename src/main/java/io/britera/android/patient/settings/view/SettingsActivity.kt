/*
 * Shows the settings screen for a response passed as JSON in "json_extra" and reports the user's
 * choice back as an activity result. onCreate stores the parsed response in the view model and
 * keeps only options that findUrl maps to a url. SettingsActionHandler callbacks then end in
 * finishWithResult, which returns an action string and a url in the launching intent. Back just
 * finishes with no result set.
 */
package io.britera.android.patient.settings.view

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import io.britera.android.patient.model.SettingActionResponse
import io.britera.android.patient.settings.options.SettingAction
import settings.options.SettingOptions
import settings.viewmodel.SettingsViewModel
import io.britera.android.patient.util.findUrl

class SettingsActivity : AppCompatActivity() {

    val viewModel by viewModels<SettingsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this) { finish() }

        val value = intent.getStringExtra("json_extra")
        val settingResp = if(value != null) {
            Gson().fromJson(value, SettingActionResponse::class.java)
        } else { null }
        viewModel.response = settingResp

        val state = viewModel.uiState
        // A missing extra leaves the response null and the name empty.
        state.value = state.value.copy(name = settingResp?.data?.name ?: "")
        // only options that resolve to a url for this response are shown
        state.value = state.value.copy(settings = viewModel.settingOptions.filter { it.action.findUrl(settingResp) != null })

        setContent {
            SettingsScreen(
                viewModel = viewModel,
                onActionItemClick = SettingsActionHandler(this, 0),
                onBackPress = { onBackPressedDispatcher.onBackPressed() },
                onSignOut = { handleOption(SettingOptions.SIGN_OUT, viewModel.response) },
                onLanguageChange = SettingsActionHandler(this, 1)
            )
        }
    }

    fun handleOption(option: SettingOptions, data: SettingActionResponse?) {
        finishWithResult(option, data)
    }

    fun finishWithResult(selected: SettingAction, data: SettingActionResponse?) {
        // Anything other than sign-out or a language change is reported as "navToUrl", and the url
        // comes from findUrl on the given data.
        val action = when(selected) {
            SettingOptions.SIGN_OUT -> "signOut"
            SettingOptions.CHANGE_LANGUAGE -> "changeLanguage"
            else -> "navToUrl"
        }
        intent.putExtra("action_string_extra", action)
        intent.putExtra("uri_string_extra", selected.findUrl(data))
        // The activity's own intent, now carrying both extras, is returned with RESULT_OK.
        setResult(RESULT_OK, intent)
        finish()
    }
}
