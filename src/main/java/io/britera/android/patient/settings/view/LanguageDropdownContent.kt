/*
 * Renders one dropdown menu item per display name and wires each item to a LanguageSelectAction.
 * Clicking an item saves that language and writes the shared menuExpanded, selectedIndex and
 * selectedLanguage states. The item whose name equals the name from getSavedLanguageName gets a
 * light blue background.
 */
package io.britera.android.patient.settings.view

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import io.britera.android.patient.R

internal class LanguageDropdownContent(
    private val languages: List<String>,
    private val context: Context,
    private val onLanguageSelected: (String) -> Unit,
    private val languageCodes: List<String>,
    private val menuExpanded:MutableState<Boolean>,
    private val selectedIndex:MutableState<Int>,
    private val selectedLanguage: MutableState<String>
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        languages.forEachIndexed { idx, language ->
            val languageName=language
            // Codes are passed first and names second, so the action reads the code and the name
            // at the same index; languageCodes must be at least as long as languages. The action
            // is keyed on index, context and callback, so recomposition reuses it.
            val langItemOnCLick= remember (idx, context, onLanguageSelected) {
                LanguageSelectAction(languageCodes, idx, context, languages, onLanguageSelected, menuExpanded, selectedIndex, selectedLanguage)
            }
            val langBack= if (language == getSavedLanguageName(context)){
                colorResource(R.color.light_blue)
            } else{ Color.Transparent}

            //for language names list click
            DropdownMenuItem(
                text = { LanguageItemText(context, languageName).invoke() },
                onClick = langItemOnCLick,
                modifier = Modifier.background(langBack)
            )
        }
    }
}
