/*
 * Drives a discovery landing screen. It loads a page of server-described sections through
 * DiscoveryRepo and holds it in a view-state flow, together with the loading state, a connectivity
 * state, the current game and a games logo. It also turns taps and impressions into logging calls
 * and deep-link launches. fetchGamePage replaces the whole state and seeds the current game and
 * logo. fetchMoreGamesForSection and fetchMoreSection patch the page already in the state, so
 * their results apply only after a page has loaded, and onNetworkChange calls fetchGamePage when a
 * connection returns and there is no usable data.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.exception.ApolloException
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.event.discrete.Presented
import com.netflix.depp.impl.pinot.model.ServerElementEntityData
import com.netflix.depp.impl.pinot.model.ServerElementPageData
import com.netflix.depp.impl.pinot.model.ServerElementSectionData
import com.netflix.games.discovery.cl.DiscoveryCl
import com.netflix.games.discovery.models.GameTrackingInfo
import com.netflix.games.discovery.uiInfra.api.DiscoveryRepo
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.ui.menu.MenuSettingType
import com.netflix.mediaclient.ui.menu.decryptString
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.common.InternetState
import com.netflix.mediaclient.util.ConfigUtils
import com.netflix.mediaclient.util.DeepLinkLauncher
import com.netflix.mediaclient.util.NetworkChecker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.LogTagBase
import preferences.PreferenceStoreProvider
import section.NamedSectionDescriptor
import tracking.TrackingInfoMerger

/**
 * Each fetch and handler runs in viewModelScope, so its work is cancelled with the ViewModel;
 * dataProcessingDispatcher, Dispatchers.Default by default, is used only for the tracking
 * coroutines in onEntityClicked and onEntityImpression.
 */
internal class DiscoveryViewModel(
    private val discoveryRepo: DiscoveryRepo,
    private val discoveryCl: DiscoveryCl,
    private val menuSettingType: MenuSettingType,
    private val dataProcessingDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {
    /**
     * All writes go through update {}, which applies each change atomically, so coroutines from
     * the different fetch methods do not overwrite each other's changes.
     */
    private val mutableViewState = MutableStateFlow(DiscoveryViewState())
    val discoveryViewState = mutableViewState.asStateFlow()

    /**
     * Starts ONLINE and is changed only by onNetworkChange.
     */
    private val mutableInternetState = MutableStateFlow(InternetState.ONLINE)
    val internetState = mutableInternetState.asStateFlow()

    // The last chosen game title and the games logo are restored from preferences.

    private val mutableCurrentGame =
        MutableStateFlow(
            CurrentGame(
                title = ConfigUtils.getString(PreferenceStoreProvider.get(), decryptString(""), ""),
            ),
        )
    val currentGameState = mutableCurrentGame.asStateFlow()

    /**
     * Read once at construction; fetchGamePage replaces both the stored preference and this flow
     * when the server returns a non-blank logo URL.
     */
    private val mutableGamesLogo =
        MutableStateFlow(ConfigUtils.getString(PreferenceStoreProvider.get(), decryptString(""), ""))
    val gamesLogoState = mutableGamesLogo.asStateFlow()

    /**
     * Runs on each successful full page load. When the first section is a SingleItemSectionData,
     * that item becomes the current game and its title, if present, is saved. An empty section
     * list or any other first-section type leaves the current game as it was. The page is returned
     * unchanged so the call can sit inline in the state update.
     */
    private fun processPageData(pageData: ServerElementPageData.PageData): ServerElementPageData.PageData {
        when (val storedItem = pageData.sections.firstOrNull()) {
            is ServerElementSectionData.SingleItemSectionData -> {
                val itemDetails = storedItem.item
                // A missing link anywhere in the game, node, details, title, text chain gives
                // null, which skips the save and keeps the previous title.
                val titleRef = itemDetails.game
                    ?.node
                    ?.details
                    ?.title
                    ?.text

                if (titleRef != null) {
                    // A failed preference write is only logged, so it cannot abort the page load
                    // that called this method.
                    runCatching {
                        ConfigUtils.putString(PreferenceStoreProvider.get(), decryptString(""), titleRef)
                    }.onFailure {
                        Log.info(logTag, decryptString("") + it)
                    }
                }

                // The item is always replaced, but the title falls back to the old one; e.g. an
                // earlier title "A" and a new item without a title give a CurrentGame with "A" and
                // the new item.
                mutableCurrentGame.update { currentGame ->
                    CurrentGame(
                        titleRef ?: currentGame.title,
                        storedItem,
                    )
                }
            }
            else -> Unit
        }
        return pageData
    }

    /**
     * Full reload: the state is reset to a fresh DiscoveryViewState in LOADING, which drops any
     * data already shown, before the request starts.
     */
    fun fetchGamePage() {
        discoveryCl.logPageRequested()
        mutableViewState.update {
            DiscoveryViewState(
                pageLoadingState = LoadingState.LOADING,
            )
        }

        viewModelScope.launch {
            // runCatching turns any exception from the suspending repository call into a Result
            // instead of letting it escape the coroutine.
            val result = runCatching {
                return@runCatching discoveryRepo.fetchPage(menuSettingType.path)
            }

            // On failure the state becomes ERROR with no data, which is the condition
            // onNetworkChange uses to retry.
            result.onFailure {
                discoveryCl.logError(decryptString("") + it)
                mutableViewState.update {
                    DiscoveryViewState(
                        pageLoadingState = LoadingState.ERROR,
                    )
                }
            }

            result.onSuccess { pageResult ->
                val pageData = pageResult.page?.pageData?.let {
                    ServerElementPageData.PageData(it)
                }

                if (pageData == null) {
                    discoveryCl.logError(decryptString(""))
                    mutableViewState.update {
                        DiscoveryViewState(
                            pageLoadingState = LoadingState.ERROR,
                        )
                    }
                } else {
                    // copy keeps the other fields of the LOADING state set earlier; passing
                    // through processPageData also updates the current game.
                    mutableViewState.update {
                        it.copy(
                            data = processPageData(pageData),
                            pageLoadingState = LoadingState.IDLE,
                        )
                    }
                }

                // The logo is still handled when pageData was null, as long as the call succeeded;
                // only a non-null, non-blank first logo URL replaces the saved and shown logo.
                pageResult.logos?.firstOrNull()?.logo?.url.let { gameLogo ->
                    if (!gameLogo.isNullOrBlank()) {
                        // Stored so the logo is available on the next start
                        ConfigUtils.putString(PreferenceStoreProvider.get(), decryptString(""), gameLogo)
                        mutableGamesLogo.update { gameLogo }
                    }
                }
            }
        }
    }

    /**
     * Pages one section further. Only sections that implement NamedSectionDescriptor carry the
     * page key, section key and index the request needs; any other section leaves the state
     * unchanged.
     */
    fun fetchMoreGamesForSection(sectionData: ServerElementSectionData) {
        if (sectionData is NamedSectionDescriptor) {
            viewModelScope.launch {
                val result = runCatching {
                    return@runCatching discoveryRepo.fetchSection(
                        sectionData.pageKey,
                        sectionData.sectionKey,
                    )
                }

                // A failed section fetch is logged, keeps the current data on screen and only
                // resets the loading state to IDLE.
                result.onFailure {
                    discoveryCl.logError(decryptString("") + it)
                    mutableViewState.update {
                        it.copy(
                            pageLoadingState = LoadingState.IDLE,
                        )
                    }
                }

                result.onSuccess { storedPageData ->
                    mutableViewState.update {
                        // If no page is held yet, data stays null and the fetched section is
                        // discarded.
                        val updatedPageData = it.data?.let { pageData ->
                            val sectionIndex = sectionData.sectionIndex
                            // counter gives each section its position so it can be matched to
                            // sectionIndex; e.g. with sectionIndex 2 only the third section is
                            // rebuilt, and every other section passes through as the same object.
                            var counter = 0
                            // Only the requested section takes the newly fetched data and its cursor
                            val updatedSections = pageData.sections.map { section ->
                                val index = counter++
                                if (index == sectionIndex) {
                                    // For a row, grid or carousel section, the existing entities
                                    // are kept, data becomes the fetched result, and cursor
                                    // becomes that type's own endCursor, or null when any step of
                                    // that chain is missing. A section of another type at that
                                    // index is left as it is.
                                    when (section) {
                                        is ServerElementSectionData.RowSection ->
                                            section.copy(
                                                data = storedPageData,
                                                entities = section.entities,
                                                cursor = storedPageData.rowSection
                                                    ?.node
                                                    ?.page
                                                    ?.pageInfo
                                                    ?.endCursor,
                                            )
                                        is ServerElementSectionData.GridSection ->
                                            section.copy(
                                                data = storedPageData,
                                                entities = section.entities,
                                                cursor = storedPageData.gridSection
                                                    ?.node
                                                    ?.page
                                                    ?.pageInfo
                                                    ?.endCursor,
                                            )
                                        is ServerElementSectionData.CarouselSection ->
                                            section.copy(
                                                data = storedPageData,
                                                entities = section.entities,
                                                cursor = storedPageData.carouselSection
                                                    ?.node
                                                    ?.page
                                                    ?.pageInfo
                                                    ?.endCursor,
                                            )
                                        else -> section
                                    }
                                } else {
                                    section
                                }
                            }

                            // Builds a new PageData from the original page and the updated list,
                            // so the state receives a new value.
                            ServerElementPageData.PageData(pageData.page, updatedSections)
                        }

                        it.copy(
                            data = updatedPageData,
                            pageLoadingState = LoadingState.IDLE,
                        )
                    }
                }
            }
        } else {
            DiscoveryViewState(
                pageLoadingState = LoadingState.IDLE,
            )
        }
    }

    /**
     * Loads the following sections with the current page's next-page cursor; when there is no
     * cursor, null is passed on to the repository.
     */
    fun fetchMoreSection(pageData: ServerElementPageData.PageData) {
        viewModelScope.launch {
            val result = runCatching {
                val storedPageData = discoveryRepo.fetchMoreSections(
                    menuSettingType.path,
                    pageData.page.pageInfo?.nextPage?.cursor,
                ).page

                // A missing page or pageData becomes an ApolloException, so it takes the same
                // failure path as a network error.
                return@runCatching storedPageData?.pageData ?: throw ApolloException(decryptString(""))
            }

            result.onFailure {
                // Failure keeps the shown data and only returns the loading state to IDLE.
                discoveryCl.logError(decryptString("") + it)
                mutableViewState.update {
                    it.copy(
                        pageLoadingState = LoadingState.IDLE,
                    )
                }
            }

            result.onSuccess { storedPageData ->
                mutableViewState.update {
                    // The fetched page data is combined with whatever data the state holds, which
                    // may be null, through the two-argument PageData constructor.
                    it.copy(
                        data = ServerElementPageData.PageData(storedPageData, it.data),
                        pageLoadingState = LoadingState.IDLE,
                    )
                }
            }
        }
    }

    /**
     * viewModelScope is cancelled by the ViewModel itself, so nothing else needs releasing here.
     */
    public override fun onCleared() {
        // Nothing to do right now
    }

    /**
     * Routes a tapped entity. One gdpRequestId from discoveryCl is used both for click logging and
     * for the screen that gets launched. App icons open game details, an external app or a target
     * game depending on the action type, while box art and video cards open a deep-linked title.
     */
    fun onEntityClicked(data: ServerElementEntityData, context: Context) {
        val gdpRequestId = discoveryCl.requestId()

        when (data) {
            is ServerElementEntityData.AppIcon -> {
                val appIcon = data.entity.appIcon
                val action = appIcon?.action
                // Action name attached to the click tracking info
                val actionName = when (action?.type) {
                    decryptString("") -> decryptString("")
                    decryptString("") -> decryptString("")
                    else -> null
                }
                // Tracking is skipped when there is no tracking info or when the merger returns
                // null; otherwise both a selection and a click are logged with the merged info.
                viewModelScope.launch(dataProcessingDispatcher) {
                    data.trackingInfo?.let { trackingInfo ->
                        TrackingInfoMerger.withAction(trackingInfo, actionName)?.let {
                            discoveryCl.logSelection(it)
                            discoveryCl.logClick(gdpRequestId, it)
                        }
                    }
                }
                // The first two branches launch their own target and return early. The last two
                // yield a game for the shared launch at the end, or return with nothing launched
                // when the icon has no target game.
                val game = when (action?.type) {
                    decryptString("") -> {
                        viewModelScope.launch(dataProcessingDispatcher) {
                            data.trackingInfo?.let {
                                discoveryCl.logGameDetailsOpened(it)
                            }
                        }
                        val gdpGame = appIcon?.target?.game

                        if (gdpGame != null) {
                            // When the entity has no tracking info, a minimal GameTrackingInfo is
                            // built from the game's videoId and videoKey, with empty and zero
                            // fields for the rest.
                            DeepLinkLauncher.openGdpActivity(
                                context,
                                gdpGame.videoId,
                                gdpRequestId,
                                data.trackingInfo ?: GameTrackingInfo(
                                    gdpGame.videoId,
                                    gdpGame.videoKey,
                                    "",
                                    0,
                                    0,
                                    0,
                                    null,
                                ),
                            )
                        }
                        return
                    }
                    decryptString("") -> {
                        // Nothing is launched without an external app URL; a missing app name is
                        // passed as an empty string.
                        val appLink = action?.payload?.externalApp?.url

                        if (appLink != null) {
                            DeepLinkLauncher.launchExternalApp(
                                context,
                                appIcon?.target?.app?.info?.name ?: "",
                                gdpRequestId,
                                appLink,
                            )
                        }
                        return
                    }
                    decryptString("") -> appIcon?.target?.game ?: return
                    else -> {
                        // An unrecognised action type is logged but still falls back to opening
                        // the target game.
                        Log.info(logTag, decryptString("") + action?.type)
                        appIcon?.target?.game ?: return
                    }
                }

                // This shared launch always builds a minimal GameTrackingInfo and does not use the
                // entity's own tracking info.
                DeepLinkLauncher.openGdpActivity(context, game.videoId, gdpRequestId, GameTrackingInfo(game.videoId, game.videoKey, "", 0, 0, 0, null))
            }

            is ServerElementEntityData.BoxArt -> {
                // Box art clicks are logged directly with the entity's tracking info, on the
                // calling thread, with no TrackingInfoMerger step and no selection event.
                data.trackingInfo?.let { ccwTrackingInfo ->
                    Log.info(logTag, decryptString(""))
                    discoveryCl.logClick(gdpRequestId, ccwTrackingInfo)
                }

                val targetTitle = data.entity.boxArt
                    ?.content
                    ?.video
                    ?.link

                // The deep link carries the linked video's id and type; without a link the click
                // is only logged.
                if (targetTitle != null) {
                    DeepLinkLauncher.startDeepLinkActivity(
                        context,
                        targetTitle.id,
                        gdpRequestId,
                        targetTitle.type,
                    )
                }
            }

            is ServerElementEntityData.VideoCard -> {
                // Video cards follow the same click path as box art.
                data.trackingInfo?.let { ccwTrackingInfo ->
                    Log.info(logTag, decryptString(""))
                    discoveryCl.logClick(gdpRequestId, ccwTrackingInfo)
                }

                val targetTitle = data.entity.videoCard
                    ?.content
                    ?.video
                    ?.link

                if (targetTitle != null) {
                    DeepLinkLauncher.startDeepLinkActivity(
                        context,
                        targetTitle.id,
                        gdpRequestId,
                        targetTitle.type,
                    )
                }
            }
        }
    }

    /**
     * App icon impressions go through discoveryCl on the background dispatcher, while box art and
     * video card impressions go straight to Logger as Presented events; an entity without tracking
     * info logs nothing.
     */
    fun onEntityImpression(entityData: ServerElementEntityData) {
        when (entityData) {
            is ServerElementEntityData.AppIcon -> {
                viewModelScope.launch(dataProcessingDispatcher) {
                    entityData.trackingInfo?.let { discoveryCl.logImpression(it) }
                }
            }
            is ServerElementEntityData.BoxArt -> entityData.trackingInfo?.let {
                Logger.logEvent(
                    Presented(
                        AppView.boxArt,
                        false,
                        it,
                    ),
                )
            }
            is ServerElementEntityData.VideoCard -> entityData.trackingInfo?.let {
                // Video card impressions are reported with AppView.boxArt, the same view used for
                // box art.
                Logger.logEvent(
                    Presented(
                        AppView.boxArt,
                        false,
                        it,
                    ),
                )
            }
        }
    }

    /**
     * Decides both whether to retry the page load and which InternetState to report.
     */
    fun onNetworkChange(context: Context) {
        viewModelScope.launch {
            if (NetworkChecker.isConnected(context)) {
                /**
                 * Connected: fetch the page again if it was never loaded or failed without data,
                 * then report ONLINE.
                 */

                if (discoveryViewState.value.pageLoadingState == LoadingState.INITIAL ||
                    (
                        discoveryViewState.value.pageLoadingState == LoadingState.ERROR &&
                            discoveryViewState.value.data == null
                        )
                ) {
                    // The retry happens only in INITIAL, or in ERROR with no data; e.g. a state in
                    // LOADING or IDLE, or in ERROR that still holds data, is left alone.
                    fetchGamePage()
                }

                mutableInternetState.update {
                    InternetState.ONLINE
                }
            } else {
                /**
                 * Not connected: report OFFLINE only when there is no page data to show.
                 */

                mutableInternetState.update {
                    // When offline but data is already loaded, the state still reports ONLINE, so
                    // OFFLINE appears only when there is nothing to show.
                    when (this@DiscoveryViewModel.discoveryViewState.value.data) {
                        null ->
                            InternetState.OFFLINE
                        else ->
                            InternetState.ONLINE
                    }
                }
            }
        }
    }

    /**
     * Supplies the logTag used by the Log.info calls in this class.
     */
    companion object : LogTagBase(decryptString(""))
}
