/*
 * Renders the profile-gate form of the discovery menu. Two public entry points feed one private
 * composable, which shows the current profile row and the discovery page inside a scaffold with no
 * overlay. Landscape passes no aboutGame, so only the portrait variant can show the game version
 * line at the bottom. The view state and the profile are collected from StateFlows, and the screen
 * recomposes when either changes.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding.compose.profilegate

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.lifecycle.LiveData
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.menu.MenuAboutGame
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryMenuFragmentEventHandler
import com.netflix.mediaclient.ui.menu.discoverylanding.DiscoveryViewState
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.DiscoveryPage
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.DiscoveryScaffold
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.ProfileRow
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.observedState
import kotlinx.coroutines.flow.StateFlow

/**
 * Landscape variant: passes a null aboutGame, so no version footer is drawn.
 */
@Composable
fun DiscoveryProfileGateLandscape(
    discoveryViewState: StateFlow<DiscoveryViewState>,
    currentProfileGateState: StateFlow<UserProfile?>,
    eventHandler: DiscoveryMenuFragmentEventHandler,
) = DiscoveryProfileGate(discoveryViewState, null, currentProfileGateState, eventHandler)

@Composable
fun DiscoveryProfileGatePortrait(
    discoveryViewState: StateFlow<DiscoveryViewState>,
    aboutGame: LiveData<MenuAboutGame>,
    currentProfileGateState: StateFlow<UserProfile?>,
    eventHandler: DiscoveryMenuFragmentEventHandler,
) = DiscoveryProfileGate(discoveryViewState, aboutGame, currentProfileGateState, eventHandler)

/** Before play, at the profile gate: who is playing (tap to switch) and the page. */
@Composable
private fun DiscoveryProfileGate(
    discoveryViewState: StateFlow<DiscoveryViewState>,
    aboutGame: LiveData<MenuAboutGame>?,
    currentProfileGateState: StateFlow<UserProfile?>,
    eventHandler: DiscoveryMenuFragmentEventHandler,
) {
    val state by discoveryViewState.collectAsState()
    // Stays null until a profile is known; ProfileRow receives it as it is.
    val profile by currentProfileGateState.collectAsState()
    DiscoveryScaffold(emptyList()) {
        ProfileRow(profile, eventHandler)
        DiscoveryPage(state, eventHandler)
        // aboutGame is null in landscape, so observedState is reached only in portrait. Even
        // there, the game version footer stays empty until the LiveData holds a value.
        aboutGame?.observedState()?.value?.let { BasicText(it.gameVersion, style = TextStyle(color = Color.Gray)) }
    }
}
