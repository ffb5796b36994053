/*
 * Renders the home landing of the discovery menu in Compose. Two public entry points, one for
 * landscape and one for portrait, map their arguments onto one private composable. That composable
 * subscribes to every StateFlow and LiveData it is given and recomposes whenever any of them
 * changes. Landscape passes no platform name and an empty overlay list, while portrait passes both
 * from its caller. The same event handler is handed to the profile row, the achievement count
 * text, the play button, the page and the menu actions.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding.compose.home

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.lifecycle.LiveData
import com.netflix.games.progression.achievements.uiInfra.api.models.AchievementCount
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.menu.MenuAboutGame
import com.netflix.mediaclient.ui.menu.discoverylanding.CurrentGame
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragmentEventHandler
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragmentEventHandler.Event
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryViewState
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.DiscoveryPage
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.DiscoveryScaffold
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.EventText
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.InternetState
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.MenuActions
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.PlayButton
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.ProfileRow
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.observedState
import com.netflix.nfgsdk.R
import kotlinx.coroutines.flow.StateFlow

/**
 * Landscape variant: passes null for the platform name, so the gray platform label is left out,
 * and an empty overlay list to the scaffold.
 */
@Composable
fun DiscoveryHomeLandscape(
    internetState: StateFlow<InternetState>,
    discoveryViewState: StateFlow<DiscoveryViewState>,
    currentGameState: StateFlow<CurrentGame>,
    gamesLogoState: StateFlow<String>,
    @StringRes playButtonText: Int,
    isPhone: Boolean,
    currentProfileState: StateFlow<UserProfile?>,
    eventHandler: DiscoveryMenuFragmentEventHandler,
    achievementCount: LiveData<AchievementCount>,
    aboutGame: LiveData<MenuAboutGame>,
) = DiscoveryHome(internetState, discoveryViewState, currentGameState, playButtonText, null, currentProfileState,
    eventHandler, achievementCount, aboutGame, emptyList())

/**
 * Portrait variant: it always supplies a platform name label and forwards the caller's overlay
 * colours, which default to none. Its parameter order differs from the landscape variant
 * (achievementCount comes before currentProfileState), so positional calls must follow this list.
 */
@Composable
fun DiscoveryHomePortrait(
    internetState: StateFlow<InternetState>,
    discoveryViewState: StateFlow<DiscoveryViewState>,
    currentGameState: StateFlow<CurrentGame>,
    gamesLogoState: StateFlow<String>,
    @StringRes playButtonText: Int,
    @StringRes platformName: Int,
    isPhone: Boolean,
    achievementCount: LiveData<AchievementCount>,
    currentProfileState: StateFlow<UserProfile?>,
    eventHandler: DiscoveryMenuFragmentEventHandler,
    aboutGame: LiveData<MenuAboutGame>,
    backgroundImageOverlay: List<Color> = emptyList(),
) = DiscoveryHome(internetState, discoveryViewState, currentGameState, playButtonText, platformName, currentProfileState,
    eventHandler, achievementCount, aboutGame, backgroundImageOverlay)

/** The home landing: profile, achievements, the current game's play button, the page, the menu's actions. */
@Composable
private fun DiscoveryHome(
    internetState: StateFlow<InternetState>,
    discoveryViewState: StateFlow<DiscoveryViewState>,
    currentGameState: StateFlow<CurrentGame>,
    playButtonText: Int,
    platformName: Int?,
    currentProfileState: StateFlow<UserProfile?>,
    eventHandler: DiscoveryMenuFragmentEventHandler,
    achievementCount: LiveData<AchievementCount>,
    aboutGame: LiveData<MenuAboutGame>,
    overlay: List<Color>,
) {
    // Each delegated read subscribes while this composable is in composition and starts from the
    // flow's current value, so the first frame already has data from every StateFlow.
    val internet by internetState.collectAsState()
    val state by discoveryViewState.collectAsState()
    val game by currentGameState.collectAsState()
    // The flow is typed UserProfile?, so profile may be null, and it is handed to ProfileRow as it
    // is.
    val profile by currentProfileState.collectAsState()
    // Both values are only used through ?. below, so nothing from these LiveData sources is drawn
    // until it holds a value.
    val count by achievementCount.observedState()
    val about by aboutGame.observedState()
    DiscoveryScaffold(overlay) {
        Row {
            ProfileRow(profile, eventHandler)
            // The count appears only when the total is positive. For example, 3 unlocked of 10
            // shows "3 / 10", while a null count or a totalCount of 0 shows nothing, so "0 / 0"
            // never appears. It is given Event.OpenAchievements to send through the handler.
            count?.takeIf { it.totalCount > 0 }?.let {
                EventText("${it.unlockedCount} / ${it.totalCount}", eventHandler, Event.OpenAchievements)
            }
        }
        // Only the portrait variant sets platformName, so this gray label appears only in
        // portrait.
        platformName?.let { BasicText(stringResource(it), style = TextStyle(color = Color.Gray)) }
        PlayButton(game.title, playButtonText, eventHandler)
        // The offline notice sits between the play button and the page. It shows only while the
        // flow reports OFFLINE and goes away on the next recomposition after it reports ONLINE.
        if (internet == InternetState.OFFLINE) BasicText(stringResource(R.string.menu_offline), style = TextStyle(color = Color.White))
        DiscoveryPage(state, eventHandler)
        MenuActions(eventHandler)
        // Footer with the SDK version, filled into the label_help_sdk_version string; it is absent
        // until aboutGame has a value.
        about?.let { BasicText(stringResource(R.string.label_help_sdk_version, it.sdkVersion), style = TextStyle(color = Color.Gray)) }
    }
}
