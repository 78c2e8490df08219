/*
 * Provides shared pieces of the settings screen: a header row with a back arrow and a title, a
 * sign-out button guarded by a yes/no dialog, and a function that stores the chosen language in
 * shared preferences. The sign-out button keeps the dialog's visibility in its own remembered
 * state. The parent learns of a sign-out only through the callback, and only after the user
 * confirms.
 */
package io.britera.android.patient.settings.view

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.compose.AlertDialog
import app.theme.AppTypography
import io.britera.android.patient.R

/** Header row of the settings screen: a back button and the title. */
@Composable
fun SettingsCommonHeader(
    title: String,
    onBack: () -> Unit,
    fontWeight: FontWeight,
    headerModifier: Modifier = Modifier,
) {
    // spacedBy(8.dp) puts 8dp between the back button and the title. Callers size and pad the row
    // through headerModifier.
    Row(
        modifier = headerModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.arrow_narrow_left),
                contentDescription = "Back",
                tint = colorResource(R.color.full_black),
            )
        }
        // The caller chooses the font weight. The colour and the text style are fixed here.
        Text(
            text = title,
            color = colorResource(R.color.app_black),
            fontWeight = fontWeight,
            style = AppTypography.labelMedium,
        )
    }
}

/** The sign-out button; it asks for confirmation and calls [onClick] on "Yes". */
@Composable
fun SignOutCta(onClick: () -> Unit) {
    val context = rememberLocaleContext()
    // remember keeps the flag across recompositions. It goes back to false when this composable
    // leaves composition, for example when the activity is recreated.
    val confirm = remember { mutableStateOf(false) }
    // A click only opens the dialog. onClick runs only after the user confirms.
    OutlinedButton(
        onClick = { confirm.value = true },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
    ) {
        // The null contentDescription hides the icon from accessibility services; the text next to
        // it carries the meaning.
        Image(
            ImageVector.vectorResource(R.drawable.logout_04),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Text(
            text = context.getString(R.string.label_sign_out),
            modifier = Modifier.padding(start = 8.dp),
            color = colorResource(R.color.charcoal),
            fontWeight = FontWeight(600),
        )
    }
    // The dialog is always composed and is shown or hidden through visible. Both handlers clear
    // the flag first. After "Yes" the dialog closes and then onClick runs. Dismissing it only
    // closes it.
    AlertDialog(
        title = context.getString(R.string.sign_out_confirmation),
        supportingText = "",
        confirmLabel = context.getString(R.string.alert_yes),
        dismissLabel = context.getString(R.string.alert_no),
        visible = confirm.value,
        onDismiss = { confirm.value = false },
        onConfirm = {
            confirm.value = false
            onClick()
        },
    )
}

/** Saves the chosen language (code and display name) where getSavedLanguage reads it. */
fun saveLanguage(context: Context, code: String) {
    // Writes to the private "Britera" preferences file under the keys "lang" and "langName". Any
    // code that reads the language must use the same file and keys.
    val sharedPref = context.getSharedPreferences("Britera", Context.MODE_PRIVATE)
    // langName comes from the code: "es" gives "Español", and any other code, such as "fr", gives
    // "English". apply updates the in-memory values at once and writes to disk in the background.
    sharedPref.edit()
        .putString("lang", code)
        .putString("langName", if (code == "es") "Español" else "English")
        .apply()
}
