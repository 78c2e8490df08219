/*
 * Draws one language name in the list, dark blue when it equals the name returned by
 * getSavedLanguageName and light black otherwise. This makes the saved language stand out together
 * with the background that LanguageDropdownContent sets.
 */
package io.britera.android.patient.settings.view

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import io.britera.android.patient.R

class LanguageItemText(private val context: Context, private val languageName:String) :
    @Composable Function0<Unit> {
    @Composable
    override fun invoke() {
        val savedLanguage=getSavedLanguageName(context)
        // the saved language is highlighted
        val color= if(languageName==savedLanguage)
        {colorResource(R.color.dark_blue)}
        else{
            colorResource(R.color.light_black)
        }
        Text(text = languageName, color = color, fontWeight = FontWeight.W400)

    }
}
