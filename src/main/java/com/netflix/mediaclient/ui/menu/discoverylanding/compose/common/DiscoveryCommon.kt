/*
 * Compose building blocks shared by the discovery landing screens: a bridge from LiveData to
 * state, the background scaffold, the profile row, the play button, the page area and the row of
 * menu actions. Every tappable piece is an EventText that passes a fixed
 * DiscoveryMenuFragmentEventHandler.Event to the handler, so the fragment decides what a tap does.
 * The page area hands loaded data to PageDataRenderer with a DiscoveryRenderer, and otherwise
 * shows a loading or error text.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding.compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.LiveData
import app.ui.PageDataRenderer
import com.netflix.depp.api.RendererContext
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragmentEventHandler
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragmentEventHandler.Event
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryViewState
import com.netflix.mediaclient.ui.menu.discoverylanding.LoadingState
import com.netflix.nfgsdk.R

/** The value of a LiveData as Compose state, observed while in composition. */
@Composable
fun <T> LiveData<T>.observedState(): State<T?> {
    // Starts from the current value so the first frame is not empty, and is keyed on the LiveData
    // so a different LiveData gets new state.
    val state = remember(this) { mutableStateOf(value) }
    DisposableEffect(this) {
        val observer = androidx.lifecycle.Observer<T> { state.value = it }
        // observeForever ignores lifecycles, so the removal in onDispose is what stops updates
        // once this leaves composition or the LiveData changes.
        observeForever(observer)
        onDispose { removeObserver(observer) }
    }
    return state
}

private val white = TextStyle(color = Color.White, fontSize = 16.sp)

/** A text that raises [event] when tapped. */
@Composable
fun EventText(text: String, eventHandler: DiscoveryMenuFragmentEventHandler, event: Event, modifier: Modifier = Modifier) =
    BasicText(text, modifier.clickable { eventHandler.handleEvent(event) }.padding(8.dp), white)

/** The landing's frame: a background of [overlay] colours and its content in a column. */
@Composable
fun DiscoveryScaffold(overlay: List<Color>, content: @Composable ColumnScope.() -> Unit) {
    // A gradient needs at least two colours, so zero or one colour gives the fixed background
    // colour. For example, listOf(a) gives the fixed colour, and listOf(a, b) a top-to-bottom
    // gradient from a to b.
    val background = if (overlay.size > 1) Modifier.background(Brush.verticalGradient(overlay)) else Modifier.background(Color(0xFF141414))
    // Padding comes after the background, so the background fills the whole screen and only the
    // content is inset.
    Column(Modifier.fillMaxSize().then(background).padding(16.dp), content = content)
}

/** The current profile: tapping it opens the profile selector. */
@Composable
fun ProfileRow(profile: UserProfile?, eventHandler: DiscoveryMenuFragmentEventHandler) {
    Row {
        // With no profile the name is empty, but the text is still tappable.
        EventText(profile?.profileName.orEmpty(), eventHandler, Event.OpenProfileSelector)
        // The handle is left out when the profile has none.
        profile?.fullHandle?.let { BasicText(it, Modifier.padding(8.dp), white) }
    }
}

/** The play (or resume) button of the current game; its first showing is logged. */
@Composable
fun PlayButton(title: String, buttonText: Int, eventHandler: DiscoveryMenuFragmentEventHandler) {
    // Keyed on Unit, so the impression is sent once each time the button enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) { eventHandler.handleEvent(Event.OpenContinueToPlayImpression) }
    BasicText(title, Modifier.padding(8.dp), TextStyle(color = Color.White, fontSize = 22.sp))
    // Always sends OpenContinueToPlay with expanded set to true.
    EventText(stringResource(buttonText), eventHandler, Event.OpenContinueToPlay(true), Modifier.background(Color(0xFF5C5C5C)))
}

/** The page's sections, or its loading or error state. */
@Composable
fun ColumnScope.DiscoveryPage(state: DiscoveryViewState, eventHandler: DiscoveryMenuFragmentEventHandler) {
    val data = state.data
    // Data comes first: a page that has data is drawn even when the loading state says ERROR.
    when {
        data != null -> {
            // Remembered per handler, so recomposition reuses one renderer.
            val renderer = remember(eventHandler) { DiscoveryRenderer(eventHandler) }
            // weight(1f) gives the page the column's remaining height, leaving room for the rows
            // around it.
            PageDataRenderer().Content(renderer, RendererContext(), data, Modifier.weight(1f))
        }
        state.pageLoadingState == LoadingState.ERROR -> BasicText(stringResource(R.string.menu_page_error), Modifier.weight(1f), white)
        else -> BasicText(stringResource(R.string.menu_loading), Modifier.weight(1f), white)
    }
}

/** The menu's actions in one row, scrolled sideways: game handle, account, help, guidelines, sign out. */
@Composable
fun MenuActions(eventHandler: DiscoveryMenuFragmentEventHandler) {
    // Scrolls sideways so all five actions stay reachable when the row is wider than the screen.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        EventText(stringResource(R.string.menu_manage_game_handle_button), eventHandler, Event.OpenGameHandle)
        EventText(stringResource(R.string.menu_account), eventHandler, Event.OpenAccountSetting)
        EventText(stringResource(R.string.menu_help), eventHandler, Event.OpenHelp)
        EventText(stringResource(R.string.menu_community_guidelines), eventHandler, Event.OpenCommunityGuidelines)
        EventText(stringResource(R.string.menu_sign_out), eventHandler, Event.OpenSignOut)
    }
}
