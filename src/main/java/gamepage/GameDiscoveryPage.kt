/*
 * Draws the menu's game discovery block from the view model's page state, recomposing each time
 * that state changes. Once the page has loaded, each section appears in turn, headed by its title
 * and game count when titles are shown. One tappable line per game follows, and a tap hands that
 * tile back to the view model.
 */
package gamepage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.netflix.mediaclient.ui.menu.LoadingState
import com.netflix.mediaclient.ui.menu.MenuSettingsViewModel
import com.netflix.nfgsdk.R

/** The menu's game discovery block: each section of the page with the number of its games, and its games to tap. */
@Composable
fun GameDiscoveryPage(viewModel: MenuSettingsViewModel, showTitles: Boolean) {
    val state by viewModel.gamePageState.collectAsState()
    val style = TextStyle(color = Color.White)
    Column(Modifier.padding(8.dp)) {
        when (state.pageLoadingState) {
            // IDLE is the loaded state; with no data or sections nothing is drawn. A null title
            // shows as empty, so an untitled section of 3 games reads " (3)".
            LoadingState.IDLE -> state.data?.sections?.forEach { section ->
                if (showTitles) BasicText("${section.title.orEmpty()} (${section.games.size})", style = style)
                section.games.forEach { tile ->
                    BasicText(tile.entity.title.orEmpty(), Modifier.clickable { viewModel.onGameClicked(tile) }, style = style)
                }
            }
            // An error shows the page error text, and every other state counts as still loading.
            LoadingState.ERROR -> BasicText(stringResource(R.string.menu_page_error), style = style)
            else -> BasicText(stringResource(R.string.menu_loading), style = style)
        }
    }
}
