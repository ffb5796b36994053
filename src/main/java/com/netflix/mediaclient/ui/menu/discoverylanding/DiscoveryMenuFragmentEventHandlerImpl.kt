/*
 * Turns each UI event raised by the discovery composables into a call on the owning fragment's
 * settings or discovery view model. The resume flag, set by the fragment for each screen type,
 * picks the resume or play variants of the analytics view and command for the continue-to-play
 * events. The handler keeps no state of its own. The impression flag lives on the fragment's
 * discoveryCl, so it holds across the new handler instances built on each recomposition.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding

import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.CommandValue
import com.netflix.cl.model.event.discrete.Presented

class DiscoveryMenuFragmentEventHandlerImpl(
    private val fragment: DiscoveryMenuFragment,
    private val resume: Boolean
) : DiscoveryMenuFragmentEventHandler {
    override fun handleEvent(event: DiscoveryMenuFragmentEventHandler.Event) {
        when (event) {
            is DiscoveryMenuFragmentEventHandler.Event.OpenGameHandle -> fragment.menuSettingsViewModel.openGameHandle()
            is DiscoveryMenuFragmentEventHandler.Event.OpenProfileSelector -> fragment.menuSettingsViewModel.openProfileSelector()
            is DiscoveryMenuFragmentEventHandler.Event.OpenAccountSetting -> fragment.menuSettingsViewModel.openAccountSetting()
            is DiscoveryMenuFragmentEventHandler.Event.OpenSignOut -> fragment.menuSettingsViewModel.openSignOut()
            is DiscoveryMenuFragmentEventHandler.Event.OpenCommunityGuidelines -> fragment.menuSettingsViewModel.openCommunityGuidelines()
            is DiscoveryMenuFragmentEventHandler.Event.OpenHelp -> fragment.menuSettingsViewModel.openHelp()
            is DiscoveryMenuFragmentEventHandler.Event.OpenContinueToPlay -> {
                val appView: AppView
                val commandValue: CommandValue
                // For example, resume true with expanded false gives resumeGameButtonMinimized and
                // ResumeGameCommand, while resume false with expanded true gives playGameButton
                // and PlayGameCommand.
                if (resume) {
                    appView = if (event.expanded) AppView.resumeGameButton else AppView.resumeGameButtonMinimized
                    commandValue = CommandValue.ResumeGameCommand
                } else {
                    appView = if (event.expanded) AppView.playGameButton else AppView.playGameButtonMinimized
                    commandValue = CommandValue.PlayGameCommand
                }
                fragment.menuSettingsViewModel.onContinueToPlay(appView, commandValue)
            }
            is DiscoveryMenuFragmentEventHandler.Event.OpenContinueToPlayImpression -> {
                val discoveryCl = fragment.discoveryCl
                // The impression always reports the non-minimized view, whatever the button's
                // expanded state.
                val appView = if (resume) AppView.resumeGameButton else AppView.playGameButton
                // The play button impression is logged only once
                if (!discoveryCl.playButtonImpressionLogged.get()) {
                    // The flag is set before logging, so later impression events skip logging
                    // while it stays true.
                    discoveryCl.playButtonImpressionLogged.set(true)
                    Logger.logEvent(Presented(appView, false, null))
                }
            }
            is DiscoveryMenuFragmentEventHandler.Event.OpenAchievements -> fragment.menuSettingsViewModel.onAchievements()
            is DiscoveryMenuFragmentEventHandler.Event.EntityClicked -> fragment.discoveryViewModel.onEntityClicked(event.game, event.context)
            is DiscoveryMenuFragmentEventHandler.Event.EntityImpression -> {
                fragment.discoveryViewModel.onEntityImpression(event.game)
            }
            is DiscoveryMenuFragmentEventHandler.Event.FetchMoreSection -> {
                fragment.discoveryViewModel.fetchMoreSection(event.data)
            }
            is DiscoveryMenuFragmentEventHandler.Event.FetchMoreGamesForSection -> {
                fragment.discoveryViewModel.fetchMoreGamesForSection(event.data)
            }
        }
    }
}
