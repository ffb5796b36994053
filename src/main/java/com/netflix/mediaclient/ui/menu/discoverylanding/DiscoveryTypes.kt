package com.netflix.mediaclient.ui.menu.discoverylanding

import android.content.Context
import com.netflix.depp.impl.pinot.model.ServerElementEntityData
import com.netflix.depp.impl.pinot.model.ServerElementPageData
import com.netflix.depp.impl.pinot.model.ServerElementSectionData

/** The discovery landing shares the menu's loading states. */
typealias LoadingState = com.netflix.mediaclient.ui.menu.LoadingState

/** The game being played: its title, and the page's item for it once the page has come. */
data class CurrentGame(val title: String, val item: ServerElementSectionData.SingleItemSectionData? = null)

/** The discovery page as shown: its data, and how its loading went. */
data class DiscoveryViewState(
    val data: ServerElementPageData.PageData? = null,
    val pageLoadingState: LoadingState = LoadingState.INITIAL,
)

/** What the discovery landing's Compose screens ask of their fragment. */
interface DiscoveryMenuFragmentEventHandler {
    fun handleEvent(event: Event)

    sealed class Event {
        object OpenGameHandle : Event()
        object OpenProfileSelector : Event()
        object OpenAccountSetting : Event()
        object OpenSignOut : Event()
        object OpenCommunityGuidelines : Event()
        object OpenHelp : Event()
        class OpenContinueToPlay(val expanded: Boolean) : Event()
        object OpenContinueToPlayImpression : Event()
        object OpenAchievements : Event()
        class EntityClicked(val game: ServerElementEntityData, val context: Context) : Event()
        class EntityImpression(val game: ServerElementEntityData) : Event()
        class FetchMoreSection(val data: ServerElementPageData.PageData) : Event()
        class FetchMoreGamesForSection(val data: ServerElementSectionData) : Event()
    }
}
