/*
 * Builds the settings screen as a lazy list of categories, with a language picker and a sign-out
 * button placed among the ordinary setting rows. SettingsScreen reads the category list from the
 * view model's state flow and chooses how to draw each item. Each row's label comes from a context
 * whose resources use the language saved in shared preferences. The picker reads its starting
 * choice and its displayed name from those same preferences, and it reports a new language code
 * through onLanguageChange. Taps on rows, back, and sign-out are handed to the caller's callbacks.
 */
package io.britera.android.patient.settings.view

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.britera.android.patient.R
import io.britera.android.patient.settings.data.SettingsCategory
import app.theme.AppTypography
import settings.options.SettingItem
import settings.viewmodel.SettingsViewModel
import java.util.Locale

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SettingsScreen(viewModel: SettingsViewModel, onActionItemClick: (SettingItem) -> Unit,onBackPress:  () -> Unit, onSignOut: () -> Unit ,onLanguageChange: (String) -> Unit) {
    // collectAsState recomposes the list whenever the view model emits a new settings state.
    val state by viewModel.settingsState.collectAsState()
    // Labels are resolved through this context rather than the screen's own, so they follow the
    // saved language.
    val context = rememberLocaleContext()
    LazyColumn(modifier = Modifier.fillMaxWidth()) {


        // Each category adds one sticky header slot and then its items, in the order the state
        // lists them.
        state.settingsCategories.forEach { category ->

            stickyHeader {
                // For ToolsAndResources the sticky header slot is still added but stays empty, so
                // only the other categories get the back-press header.
                if (category.categoryName != SettingsCategory.ToolsAndResources) {


                    SettingsCommonHeader("", { onBackPress() }, FontWeight.W700,headerModifier = Modifier.padding(start = 16.dp, bottom = 8.dp).fillMaxWidth())
                }
            }

            // Non-ToolsAndResources items get no dividers, and the language row gets its own
            // layout.
            if (category.categoryName != SettingsCategory.ToolsAndResources) {

                itemsIndexed(category.settings) { index, item ->
                    if (item.labelRes == R.string.label_language) {
                        // The language row has no trailing arrow and no click handler, unlike
                        // SettingsItem; the dropdown below it handles interaction.
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(start = 16.dp)
                                .padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                ImageVector.vectorResource(item.iconRes),
                                context.getString(item.labelRes),
                                Modifier.size(40.dp)
                            )
                            Text(
                                context.getString(item.labelRes),
                                color = colorResource(R.color.app_black),
                                style = AppTypography.labelMedium,
                                fontWeight = FontWeight(700),
                            )
                        }
                        // The picker is emitted after the label row in the same item, so it
                        // appears beneath the label.
                        LanguageSelection(onLanguageChange)
                    } else {
                        // Uses the default showDivider of false and the default category, so these
                        // rows get no divider and no bottom padding.
                        SettingsItem(item, onActionItemClick)
                    }

                }
            } else {
                itemsIndexed(category.settings) { index, item ->

                    Column{
                        // Every row except the last gets a divider; with three items, indices 0
                        // and 1 show one and index 2, which equals lastIndex, does not.
                        SettingsItem(item, onActionItemClick, (index != (category.settings.lastIndex)))
                        // The sign-out button sits directly under the sign-out row, with fixed
                        // space above and below it.
                        if (item.labelRes == R.string.label_sign_out) {
                            Spacer(Modifier.height(24.dp))
                            SignOutCta { onSignOut() }
                            Spacer(Modifier.height(18.dp))
                        }
                    }



                }
            }


        }


    }
}

/**
 * Draws one tappable settings row (icon, label, arrow) and optionally a divider below it. The
 * whole row, including its horizontal padding, calls onClick with the item.
 */
@Composable
fun SettingsItem(
    item: SettingItem,
    onClick: (SettingItem) -> Unit,
    showDivider: Boolean = false,
    category: SettingsCategory = SettingsCategory.ToolsAndResources
) {
    val context = rememberLocaleContext()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = if(category==SettingsCategory.ProfileInformation) 16.dp else 0.dp)
            .padding(horizontal = 16.dp)
            .clickable(enabled = true, onClick = { onClick(item) }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            ImageVector.vectorResource(item.iconRes),
            context.getString(item.labelRes),
            Modifier.size(40.dp)
        )
        Spacer(Modifier.width(16.dp))
        // weight(1f) lets the label take all remaining width, which pushes the arrow to the row's
        // end.
        Text(
            context.getString(item.labelRes),
            modifier = Modifier.weight(1f).padding(end = 8.dp),
            color = colorResource(R.color.charcoal),
            fontWeight = FontWeight(600),
            style = AppTypography.labelMedium
        )
        Image(ImageVector.vectorResource(R.drawable.ic_forward_arrow), "Arrow")

    }
    // The divider is emitted after the Row with 12dp above and below, so it spans the content
    // width rather than sitting inside the row.
    if (showDivider) {
        Spacer(Modifier.height(12.dp))
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp)
        )
        Spacer(Modifier.height(12.dp))
    }


}

/**
 * Shows the saved language's name in a bordered box; tapping the box opens a menu of the two
 * languages with radio marks. Choosing an entry updates the local selection, passes its code to
 * onLanguageChange and closes the menu.
 */
@Composable
fun LanguageSelection(onLanguageChange: (String) -> Unit) {
    val context = LocalContext.current
    val expanded = remember { mutableStateOf(false) }
    // Starts at the saved language on every entry into composition and is then set by a menu
    // item click.
    val selectedIndex = remember { mutableStateOf(if (getSavedLanguage(context) == "es") 1 else 0) }

    // languages and languageCodes are parallel lists, so an index picks both; index 1 gives
    // "Español" and "es".
    val languages = listOf("English", "Español")
    val languageCodes = listOf("en", "es")

    val selectedLanguage = remember {
        mutableStateOf("en")
    }

    // The Box gives the DropdownMenu an anchor, so the menu opens at the box's position.
    Box(
        contentAlignment = Alignment.TopStart
    ) {

        // clickable comes before border and size in the chain, so the whole 114x36dp box opens the
        // menu.
        Row(
            modifier = Modifier
                .clickable { expanded.value = true }
                .border(
                    width = 1.dp,
                    color = colorResource(R.color.drop_down_border_color),
                    shape = RoundedCornerShape(8.dp)
                )
                .width(114.dp)
                .height(36.dp)
                .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is read from the saved "langName" preference on each recomposition, not
            // from selectedIndex.
            Text(
                text = getSavedLanguageName(context),
                color = colorResource(R.color.header_background_color),
                fontSize = 14.sp,
                fontWeight = FontWeight(700),
                style = AppTypography.labelMedium
            )

            Image(
                ImageVector.vectorResource(R.drawable.ic_arrow_drop_down),
                contentDescription = "DropDown Icon",
                modifier = Modifier.padding(1.dp).width(20.dp).height(20.dp)
            )
        }


        // Tapping outside the menu calls onDismissRequest, which closes it without changing the
        // selection.
        DropdownMenu(
            expanded = expanded.value,
            modifier = Modifier.width(151.dp)
                .height(132.dp)
                .background(
                    colorResource(R.color.white),
                    shape = RoundedCornerShape(5.dp)
                )
                .padding(3.dp),
            onDismissRequest = { expanded.value = false }
        ) {
            languages.forEachIndexed { index, language ->

                Column {
                    DropdownMenuItem(
                        text = {

                            Row(
                                modifier = Modifier.padding(end = 10.dp)
                                    .width(131.dp)
                                    .height(32.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                Text(
                                    text = languages.getOrNull(index) ?: context.getString(R.string.label_empty_string),
                                    color = colorResource(R.color.drop_down_text_color),
                                    fontSize = 14.sp,
                                    modifier = Modifier.padding(start = 17.dp),
                                    style = AppTypography.displayMedium,

                                    fontWeight = FontWeight(700)
                                )
                                Spacer(modifier = Modifier.weight(1f))

                                // The radio button only shows whether this index is selected;
                                // picking a language is handled by the menu item's onClick.
                                RadioButton(
                                    modifier = Modifier.size(16.dp),
                                    selected = selectedIndex.value == index,
                                    onClick = {

                                    },
                                    colors = RadioButtonDefaults.colors(
                                        selectedColor = colorResource(R.color.radio_button_checked_border_color),
                                        unselectedColor = colorResource(R.color.radio_button_unchecked_border_color)
                                    )
                                )
                            }


                        },
                        onClick = {
                            selectedIndex.value = index
                            selectedLanguage.value = languageCodes[index]
                            if (selectedLanguage.value == "en") {
                                // Clicking index 0 maps through languageCodes to "en" and sends
                                // "en"; any other index sends "es".
                                onLanguageChange("en")

                            } else {
                                onLanguageChange("es")
                            }
                            expanded.value = false
                        }
                    )


                    // With two languages only one divider is drawn, after English.
                    if (index != languages.lastIndex) {
                        HorizontalDivider(
                            thickness = 0.6.dp,
                            color = colorResource(R.color.light_gray_divider)
                        )
                    }
                }
            }

        }
    }
}

// Context whose resources use the language saved in preferences.
@Composable
fun rememberLocaleContext(): Context {
    // remember has no keys, so the localized context is built once and reused while this call
    // stays in composition; a language saved later is picked up only when it re-enters.
    val context = LocalContext.current
    return remember {
        val config = Configuration(context.resources.configuration)
        // The saved code becomes a Locale, and createConfigurationContext returns a context whose
        // getString uses that locale.
        config.setLocale(Locale(getSavedLanguage(context)))
        context.createConfigurationContext(config)
    }
}

/**
 * Reads the "lang" code from the private "Britera" preferences, giving "en" when the key is
 * absent.
 */
fun getSavedLanguage(context: Context): String {
    val sharedPref = context.getSharedPreferences("Britera", Context.MODE_PRIVATE)
    // The elvis fallback also turns a null result from getString into "en", so callers always get
    // a non-null code.
    return sharedPref.getString("lang", "en") ?: "en"
}
/**
 * Reads the display name saved under "langName", giving "English" when it is missing or null.
 */
fun getSavedLanguageName(context: Context): String {
    val sharedPref = context.getSharedPreferences("Britera", Context.MODE_PRIVATE)
    return sharedPref.getString("langName", "English") ?: "English"
}
