/*
 * Renders the patient settings screen as one lazy-list item. It shows a top bar with back and
 * logout buttons, the user's name, two groups of setting rows picked by category from the UI
 * state, and an app version line. Everything is read from uiState.value during composition, so
 * changes to showSignOutDialog, userName or settings redraw the content. Back goes out through
 * onNavigateBack, the logout icon through onActionClick(true) and row taps through onItemClick.
 * The sign-out dialog calls the view model directly, and on confirm it calls viewModel.signOut()
 * before onSignedOut().
 */
package io.britera.android.patient.settings.view

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.britera.android.patient.R
import app.compose.AlertDialog
import app.theme.AppTypography
import io.britera.android.patient.settings.data.SettingsCategory
import settings.options.SettingItem
import settings.viewmodel.SettingsUiState
import settings.viewmodel.SettingsViewModel

/**
 * Holds the state and callbacks that Item draws from. Only viewModel and onSignedOut are public;
 * the rest are reachable only inside this class.
 */
class SettingsScreenItem(
    val viewModel: SettingsViewModel,
    val onSignedOut: () -> Unit,
    private val uiState: State<SettingsUiState>,
    private val onNavigateBack: () -> Unit,
    private val onActionClick: (Boolean) -> Unit,
    private val context: Context,
    private val onItemClick: (item: SettingItem) -> Unit
) {
    /**
     * The lint suppression covers the app_version format call at the bottom. The opt-in is
     * required because CenterAlignedTopAppBar is an experimental Material3 API. As an extension on
     * LazyItemScope, Item can only be called from inside a lazy list's item block.
     */
    @SuppressLint("StringFormatInvalid")
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun LazyItemScope.Item() {
        // The Box lets the dialog sit alongside the screen column instead of taking a place in its
        // vertical flow.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Reading the State's value here subscribes this composition to it, so flipping
            // showSignOutDialog in the view model recomposes and toggles the dialog.
            val showDialog =
                uiState.value.showSignOutDialog
            // Visibility is driven only by showDialog, so dismissing must go through
            // viewModel.dismissSignOutDialog() to clear the flag. On confirm the view model signs
            // out first and the caller is told afterwards through onSignedOut.
            AlertDialog(
                title = "Are you sure you want to sign\nout?",
                text = "",
                supportingText = "",
                dismissLabel = "No",
                confirmLabel = "Yes",
                visible = showDialog,
                onDismiss = {
                    viewModel.dismissSignOutDialog()
                },
                onConfirm = {
                    viewModel.signOut()
                    onSignedOut()
                }
            )
            // This column fills the whole item with a white background, with 16dp above the bar
            // and 8dp below the version text.
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = Color.White)
                    .padding(top = 16.dp, bottom = 8.dp),
            ) {
                // The bar is fixed at 52dp. Its container is transparent so the column's white
                // shows through. The logout action only reports true to onActionClick and leaves
                // any dialog handling to the caller.
                CenterAlignedTopAppBar(title = {
                    Text(
                        modifier = Modifier.padding(start = 16.dp),
                        text = "Settings", style = AppTypography.typography.titleSmall.copy(
                            fontWeight = FontWeight(700),
                        )
                    )
                }, modifier = Modifier
                    .height(52.dp)
                    .padding(end = 8.dp, bottom = 0.dp),
                    navigationIcon = {
                        IconButton(onClick = {
                            onNavigateBack()
                        }) {
                            // The back icon uses the full_black colour while the logout icon uses
                            // black, so the two can be tinted separately.
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.arrow_narrow_left),
                                contentDescription = "Back",
                                tint = colorResource(id = R.color.full_black)
                            )
                        }
                    }, actions = {
                        IconButton(onClick = {
                            onActionClick(true)
                        }) {
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.logout_04),
                                contentDescription = "Logout",
                                tint = colorResource(id = R.color.black)
                            )
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors().copy(
                        containerColor = Color.Transparent
                    )
                )
                // Header block with avatar, name and divider, centred horizontally, unlike the
                // left-aligned sections below.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The 2dp padding sits inside the 48dp size, so the drawn vector area is 44dp.
                    Image(
                        imageVector = ImageVector.vectorResource(id = R.drawable.user_01),
                        contentDescription = "Logo",
                        modifier = Modifier
                            .size(48.dp)
                            .padding(2.dp)
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // The explicit 24sp size and weight 700 override whatever labelMedium sets for
                    // those properties.
                    Text(
                        text = uiState.value.userName,
                        color = colorResource(id = R.color.variables_dark_gray),
                        fontSize = 24.sp,
                        fontWeight = FontWeight(700),
                        style = AppTypography.typography.labelMedium
                    )
                    // Full-width divider with 16dp above it, closing the header block.
                    HorizontalDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp),
                    )
                }
                Spacer(modifier = Modifier.height(40.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Section headers get their text from the Context passed into the class rather
                    // than from stringResource.
                    Text(
                        text = context.getString(R.string.personal_settings),
                        color = colorResource(id = R.color.variables_dark_gray),
                        fontWeight = FontWeight(400),
                        style = AppTypography.typography.titleMedium,
                        modifier = Modifier.padding(
                            start = 16.dp,
                            bottom = 16.dp
                        )
                    )
                    // The filter keeps the order of uiState.value.settings and drops every other
                    // category. If nothing matches, only the header is drawn. showDivider is not
                    // passed here, so these rows use SettingsItem's default.
                    val personalSettings =
                        uiState.value.settings.filter { it.category == SettingsCategory.ProfileInformation }
                    personalSettings.forEach { item ->
                        SettingsItem(
                            item = item,
                            onClick = onItemClick,
                            category = SettingsCategory.ProfileInformation
                        )
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = context.getString(R.string.tools_and_resources),
                        color = colorResource(id = R.color.variables_dark_gray),
                        fontWeight = FontWeight(400),
                        style = AppTypography.typography.titleMedium,
                        modifier = Modifier.padding(
                            start = 16.dp,
                            bottom = 16.dp
                        )
                    )
                    // For example, with three ToolsAndResources items, indices 0 and 1 differ from
                    // lastIndex 2 and get showDivider true, while index 2 gets false. The last
                    // index is worked out again by filtering the full settings list for each row.
                    uiState.value.settings
                        .filter { it.category == SettingsCategory.ToolsAndResources }
                        .forEachIndexed { index, settingItem ->
                            // every item except the last one of the section gets a divider
                            SettingsItem(item = settingItem, onClick = onItemClick,
                                showDivider = index != uiState.value.settings
                                    .filter { it.category == SettingsCategory.ToolsAndResources }
                                    .lastIndex
                            )
                        }
                }

                Spacer(modifier = Modifier.height(16.dp))
                // The version string is built from the app_version resource with its argument
                // given here as a literal. It is centred on its own through align, since the
                // column aligns children to Start.
                Text(
                    text = stringResource(id = R.string.app_version, "4.0.0"),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = colorResource(id = R.color.variable_light_purple),
                    fontWeight = FontWeight(500),
                    textAlign = TextAlign.Center,
                    style = AppTypography.typography.titleSmall
                )
                // Final 16dp gap so the version text does not sit directly on the column's 8dp
                // bottom padding.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
