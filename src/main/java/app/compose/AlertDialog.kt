/*
 * Shows a modal confirm-or-dismiss dialog in Compose. AlertDialog only checks the caller-held
 * visible flag and wraps AlertDialogContent in a platform Dialog. It never changes that flag
 * itself, so onConfirm and onDismiss must set it false for the dialog to close. AlertDialogContent
 * stacks a centered title, optional text and supporting text, a divider and a row of up to two
 * buttons, and it leaves out any part whose string is empty. Every string goes through HTML
 * parsing and is turned back into plain text.
 */
package app.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.text.HtmlCompat
import app.theme.AppTypography
import app.theme.ColorPalette

/**
 * Back press reaches onDismiss through onDismissRequest, so the dismiss button and the back key
 * share one callback. The text parameter defaults to empty, which hides the bold middle line.
 */
@Composable
fun AlertDialog(
    title: String,
    text: String = "",
    supportingText: String,
    confirmLabel: String,
    dismissLabel: String,
    visible: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,)
{
    if(visible)
    {
        // Taps outside the dialog are ignored. With the platform default width turned off, the
        // 32dp padding in AlertDialogContent is what keeps the box away from the window edges.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
        )
        {
            AlertDialogContent(
                title = title,
                text = text,
                supportingText = supportingText,
                confirmLabel = confirmLabel,
                dismissLabel = dismissLabel,
                onDismiss = onDismiss,
                onConfirm = onConfirm)
        }
    }
}

@Composable
fun AlertDialogContent(
    title: String,
    text: String,
    supportingText: String,
    confirmLabel: String,
    dismissLabel: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,)
{
    // Padding comes before background, so the 32dp margin stays transparent and only the inner
    // area is painted, using the rounded medium shape.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .padding(32.dp)
            .background(
                color = ColorPalette.dialogBackground,
                shape = MaterialTheme.shapes.medium
            )
    )
    {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        )
        {
            // Line breaks are turned into <br> so they survive the HTML parsing
            Text(
                text = HtmlCompat.fromHtml(
                    title.replace("\n", "<br>"),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ).toString(),
                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 0.dp),
                color = Color.Black,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
                style = AppTypography.typography.titleSmall
            )
            // Calling toString() on the fromHtml result drops its spans, so entities are decoded
            // and tags are stripped, but markup such as bold or color is not shown as styling. The
            // text appears in the style given here.
            if(text.isNotEmpty())
            {
                Text(
                    text = HtmlCompat.fromHtml(
                        text.replace("\n", "<br>"),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    ).toString(),
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 0.dp),
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                    style = AppTypography.typography.titleSmall
                )
            }
            // The top gap depends on whether the text line was shown: 8dp directly under the
            // title, or 2dp under the bold line. For example, with title, text and supporting text
            // all set, the gaps between blocks are 8dp and then 2dp.
            if(supportingText.isNotEmpty())
            {
                Text(
                    text = HtmlCompat.fromHtml(
                        supportingText.replace("\n", "<br>"),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    ).toString(),
                    modifier = Modifier.padding(
                        start = 16.dp,
                        top = if(text.isEmpty()) { 8.dp } else { 2.dp },
                        end = 16.dp,
                        bottom = 16.dp
                    ),
                    color = Color.Black,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                    style = AppTypography.typography.titleSmall
                )
            }
            else
            {
                // Gives the same 16dp bottom gap that the supporting text's padding would have
                // given, so the divider sits at the same distance either way.
                Spacer(Modifier.height(16.dp))
            }
            HorizontalDivider(modifier = Modifier
                .fillMaxWidth()
                .background(ColorPalette.divider))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            )
            {
                // Each shown button has weight 1, so two buttons share the width equally beside
                // the divider and a single button spans the whole row. If both labels are empty
                // the row stays empty and only back press reaches onDismiss.
                if(confirmLabel.isNotEmpty())
                {
                    Button(
                        onClick = onConfirm,
                        modifier = Modifier.weight(1.0f),
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = ColorPalette.buttonContent
                        ),
                        contentPadding = PaddingValues(2.dp)
                    )
                    {
                        // Passes the confirm label with variant 0, and the returned value is
                        // invoked with the button's content scope.
                        AlertDialogButton(
                            label = confirmLabel,
                            variant = 0
                        )(this)
                    }
                }
                // The 44dp vertical divider appears only when both buttons are shown.
                if(confirmLabel.isNotEmpty() && dismissLabel.isNotEmpty())
                {
                    VerticalDivider(
                        modifier = Modifier
                            .background(color = ColorPalette.divider)
                            .height(44.dp)
                    )
                }
                if(dismissLabel.isNotEmpty())
                {
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.weight(1.0f),
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            contentColor = ColorPalette.buttonContent
                        ),
                        contentPadding = PaddingValues(2.dp)
                    )
                    {
                        // Passes the dismiss label with variant 1, invoked the same way as the
                        // confirm button.
                        AlertDialogButton(
                            label = dismissLabel,
                            variant = 1
                        )(this)
                    }
                }
            }
        }
    }
}
