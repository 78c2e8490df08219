/*
 * Handles a click on the language at one index. It stores languages[index] under "lang" and
 * languageNames[index] under "langName" in the private "Britera" preferences. It then passes the
 * stored code to onLanguageSelected, closes the menu and records the index.
 */
package io.britera.android.patient.settings.view

import android.content.Context
import androidx.compose.runtime.MutableState

internal class LanguageSelectAction(
    private val languages: List<String>,
    private val index: Int,
    private val context: Context,
    private val languageNames: List<String>,
    private val onLanguageSelected: (String) -> Unit,
    private val menuExpanded:MutableState<Boolean>,
    private val selectedIndex:MutableState<Int>,
    private val selectedLanguage: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        val select = languages[index]
        selectedLanguage.value = select

        val shortName = selectedLanguage.value
        val languageSelected = languageNames[index]
        val sharedPreferences = context.getSharedPreferences("Britera", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("lang", shortName)
        editor.putString("langName", languageSelected)
        // apply writes asynchronously, so the callback below may run before the values reach disk.
        editor.apply()

        val selected = selectedLanguage.value
        onLanguageSelected(selected)

        menuExpanded.value = false
        selectedIndex.value = index
    }
}
