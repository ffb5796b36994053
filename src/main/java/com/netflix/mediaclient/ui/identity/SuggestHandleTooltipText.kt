/*
 * Draws the suggest-handle tooltip as plain text on a white background with 8 dp of padding, its
 * wording taken from the handle_suggest_tooltip string resource.
 */
package com.netflix.mediaclient.ui.identity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.netflix.nfgsdk.R

/** The one-time tooltip over the suggest-handle button. */
@Composable
fun SuggestHandleTooltipText() {
    // The background comes before the padding in the chain, so the white area includes the padding
    // around the text.
    BasicText(stringResource(R.string.handle_suggest_tooltip), Modifier.background(Color.White).padding(8.dp))
}
