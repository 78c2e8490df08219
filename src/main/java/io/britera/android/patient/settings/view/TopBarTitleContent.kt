/*
 * Places the language selector in a top bar row, padded 8dp from the top and vertically centered,
 * and hands onActiveClick to LanguageSelection. The RowScope receiver on invoke is what lets align
 * take a vertical alignment.
 */
package io.britera.android.patient.settings.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class TopBarTitleContent(
    private val onActiveClick: (String) -> Unit
) {
    @Composable
    operator fun RowScope.invoke() {
        Box(
            modifier = Modifier
                .padding(top = 8.dp)
                .align(Alignment.CenterVertically)
        ) {
            LanguageSelection(onActiveClick)
        }
    }
}
