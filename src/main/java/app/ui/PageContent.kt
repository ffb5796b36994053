package app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.netflix.nfgsdk.R
import element.ServerElementType

/** Shown above a page whose sections stopped rendering early: it is still loading. */
@Composable
fun PageHeaderContent(serverElement: ServerElementType) = PageLoading()

/** Shown below a page with more to come. */
@Composable
fun PageFooterContent(serverElement: ServerElementType) = PageLoading()

@Composable
private fun PageLoading() =
    BasicText(stringResource(R.string.menu_loading), Modifier.fillMaxWidth().padding(16.dp), TextStyle(color = Color.Gray))
