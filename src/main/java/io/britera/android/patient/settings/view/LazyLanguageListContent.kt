/*
 * Fills a lazy list with one item whose content is a SettingsScreenItem built from the view model,
 * UI state, context and callbacks, so the settings screen scrolls as a single item. The
 * constructor only holds these values for invoke to pass on.
 */
package io.britera.android.patient.settings.view

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import settings.viewmodel.SettingsUiState
import settings.viewmodel.SettingsViewModel

internal class LazyLanguageListContent(
    private val viewModel: SettingsViewModel,
    private val onSubmitOtpSuccess: () -> Unit,
    private val languageState: State<SettingsUiState>,
    private val onRetryOtpSubmission: () -> Unit,
    private val onSearchQueryChange: (String) -> Unit,
    private val context: Context,
    private val onLanguageSelected: (String) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        p1.item(content = SettingsScreenItem(viewModel,onSubmitOtpSuccess,languageState,onRetryOtpSubmission,onSearchQueryChange,context,onLanguageSelected))
    }
}
