/*
 * Backs the games menu. It loads the current profile and the account's profiles from the user
 * manager, the about-game details, the achievement count and the discovery page. It turns taps
 * into Events for the screen to carry out. The profile and page go out as StateFlow, and the
 * profiles, about-game details and count as LiveData. One-off navigation goes through a
 * SingleLiveEvent so each Event is seen once. Server work runs in viewModelScope, and failures
 * become error events, log lines or an ERROR page state instead of exceptions. The factory either
 * takes every dependency or, for the discovery landing, gets profiles and settings from their
 * providers.
 */
package com.netflix.mediaclient.ui.menu

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.CommandValue
import com.netflix.cl.model.TrackingInfo
import com.netflix.cl.model.event.discrete.Selected
import com.netflix.depp.impl.pinot.model.ServerElementEntityData
import com.netflix.depp.impl.pinot.model.ServerElementPageData
import com.netflix.depp.impl.pinot.model.ServerElementSectionData
import com.netflix.games.discovery.cl.DiscoveryCl
import com.netflix.games.discovery.models.GamePage
import com.netflix.games.discovery.models.GameSection
import com.netflix.games.discovery.models.GameTrackingInfo
import com.netflix.games.progression.achievements.uiInfra.api.AchievementsRepo
import com.netflix.games.progression.achievements.uiInfra.api.models.AchievementCount
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.ui.SingleLiveEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import network.NetworkState
import session.SessionRepository
import settings.SettingsRepo
import settings.SettingsRepoProvider
import unnamed.ProfileRepo
import unnamed.ProfileRepoProvider
import unnamed.SessionRepositoryProvider

/**
 * The games menu: the current profile and the account's profiles, the about-game details, the achievement
 * count, the discovery page, and the menu's actions as [Event]s for the screen to carry out.
 */
class MenuSettingsViewModel(
    private val achievementsRepo: AchievementsRepo,
    private val profileRepo: ProfileRepo,
    private val discoveryCl: DiscoveryCl,
    private val settingsRepo: SettingsRepo,
    private val sessionRepository: SessionRepository,
    private val networkState: NetworkState?,
) : ViewModel() {
    /**
     * Each Event is one request to the screen. Loading is sent before a profile refresh and before
     * logout; logout always follows it with a second event.
     */
    sealed class Event {
        object ShowRefreshProfilesError : Event()
        object Close : Event()
        class ShowLogoutError(val message: String?, val status: Status) : Event()
        object Loading : Event()
        class OpenGameDetails(val gameId: Int, val sharedMetadataUUID: String?, val trackingInfo: TrackingInfo) : Event()
        class OpenGameOrInPlayStore(val gamePackageName: String, val sharedMetadataUUID: String?, val universalDeeplink: String?) : Event()
        object OpenAchievements : Event()
        object OpenAccountSetting : Event()
        object OpenCommunityGuidelines : Event()
        object OpenGameHandle : Event()
        object OpenHelp : Event()
        object OpenProfileSelector : Event()
        object SignOut : Event()
        object OpenFriends : Event()
        object OpenBlockedPlayers : Event()
        object OpenOnlineVisibility : Event()
    }

    /**
     * A StateFlow so Compose can collect the profile; null until a fetch has run, or when no user
     * manager is available.
     */
    private val mutableProfile = MutableStateFlow<UserProfile?>(null)
    private val mutableProfiles = MutableLiveData<List<UserProfile>?>()
    private val mutableAboutGame = MutableLiveData<MenuAboutGame>()
    private val mutableCount = MutableLiveData<AchievementCount>()
    private val mutableGamePage = MutableStateFlow(GamePageState())
    private val events = SingleLiveEvent<Event>()

    val currentProfileState: StateFlow<UserProfile?> = mutableProfile.asStateFlow()
    /**
     * Current value of the StateFlow, for callers that do not observe it.
     */
    val currentProfile: UserProfile? get() = mutableProfile.value
    val profiles: LiveData<List<UserProfile>?> = mutableProfiles
    val aboutGame: LiveData<MenuAboutGame> = mutableAboutGame
    val achievementCount: LiveData<AchievementCount> = mutableCount
    val gamePageState: StateFlow<GamePageState> = mutableGamePage.asStateFlow()
    val navigateTo: LiveData<Event> = events

    fun fetchGamePage() {
        discoveryCl.logPageRequested()
        // The state is replaced, not copied, so nothing from an earlier page is carried into the
        // loading state.
        mutableGamePage.value = GamePageState(pageLoadingState = LoadingState.LOADING)
        viewModelScope.launch {
            // runCatching turns any exception from the fetch into ERROR with a log line. A
            // response without page data also gives ERROR, but it is not logged.
            runCatching { sessionRepository.fetchPage(MenuSettingType.DISCOVERY.path).page?.pageData }
                .onSuccess { page ->
                    mutableGamePage.value = if (page == null) GamePageState(pageLoadingState = LoadingState.ERROR)
                    else GamePageState(gamePage(ServerElementPageData.PageData(page)), LoadingState.IDLE)
                }
                .onFailure {
                    discoveryCl.logError("game page: $it")
                    mutableGamePage.value = GamePageState(pageLoadingState = LoadingState.ERROR)
                }
        }
    }

    /**
     * Keeps only list sections, and in each one only the tiles whose app icon targets a game. For
     * example, a section of five tiles, two of them without a game, keeps three. The cursor for
     * the next page is taken from the page info.
     */
    private fun gamePage(page: ServerElementPageData.PageData) = GamePage(
        page.sections.filterIsInstance<ServerElementSectionData.ListSection>().map { section ->
            GameSection(section.key, section.title, section.entities.filter {
                it.entity.appIcon?.target?.game != null
            }, section.cursor)
        },
        page.page.pageInfo?.nextPage?.cursor,
    )

    /** A game tile of the page was tapped: its details open, as from the discovery landing. */
    fun onGameClicked(tile: ServerElementEntityData) {
        // A tile without a game is ignored; no event is sent.
        val game = tile.entity.appIcon?.target?.game ?: return
        // When the tile has no tracking info, one is built from the game's video id and key, with
        // the other fields empty or zero.
        events.value = Event.OpenGameDetails(game.videoId, discoveryCl.requestId(),
            tile.trackingInfo ?: GameTrackingInfo(game.videoId, game.videoKey, "", 0, 0, 0, null))
    }

    /** The profiles as the user manager has them now. */
    fun fetchProfilesList() {
        // Makes no network call; it publishes what the manager holds now, and a null manager
        // publishes null for both values.
        viewModelScope.launch { publishProfiles(profileRepo.manager()) }
    }

    /** The profiles fetched again from the server, showing the loading screen meanwhile. */
    fun refreshProfilesList() {
        // Only a failed refresh sends a second event, ShowRefreshProfilesError; a successful
        // refresh follows Loading with no further event.
        events.value = Event.Loading
        refreshProfilesListAsync()
    }

    fun refreshProfilesListAsync() {
        viewModelScope.launch {
            val manager = profileRepo.manager()
            val status = manager?.refreshProfiles()
            // A missing manager counts as a failure too. The profiles are published either way, so
            // after a failure observers get whatever the manager still holds.
            if (status == null || status.isError) {
                Log.error(TAG, "profiles not refreshed: ${status?.statusCode}")
                events.value = Event.ShowRefreshProfilesError
            }
            publishProfiles(manager)
        }
    }

    private fun publishProfiles(manager: com.netflix.mediaclient.service.user.GameUserManager?) {
        mutableProfile.value = manager?.currentProfile
        // toList makes a new list, so later changes to the manager's collection do not show up in
        // the LiveData value.
        mutableProfiles.value = manager?.allProfiles?.toList()
    }

    fun fetchAboutGameInfo(context: Context) {
        // Synchronous: it reads on the calling thread and uses setValue, so it must be called on
        // the main thread.
        mutableAboutGame.value = settingsRepo.aboutGame(context)
    }

    fun fetchAchievementCount() {
        viewModelScope.launch {
            // A failed fetch is only logged, and the count keeps its last value.
            runCatching { achievementsRepo.fetchAchievementCount() }
                .onSuccess { mutableCount.value = it }
                .onFailure { Log.error(TAG, "achievement count not fetched: $it") }
        }
    }

    fun fetchAutoLoginTokenAndOpenUrlInApp(onSuccess: (String) -> Unit, onFailure: () -> Unit) {
        viewModelScope.launch {
            // An exception, a null token and an empty token all lead to onFailure. Both callbacks
            // run in viewModelScope, which means on the main dispatcher.
            val token = runCatching { sessionRepository.fetchAutoLoginToken() }.getOrNull()
            if (token.isNullOrEmpty()) onFailure() else onSuccess(token)
        }
    }

    fun logout() {
        events.value = Event.Loading
        viewModelScope.launch {
            val manager = profileRepo.manager()
            val status = manager?.logoutUser()
            // No manager gives ShowRefreshProfilesError, a successful logout closes the menu, and
            // any other status shows a logout error named after its status code.
            events.value = when {
                status == null -> Event.ShowRefreshProfilesError
                status.isSuccess -> Event.Close
                else -> Event.ShowLogoutError(status.statusCode.name, status)
            }
        }
    }

    /**
     * Plain navigation requests: each one only posts its Event for the screen.
     */
    fun openGameHandle() { events.value = Event.OpenGameHandle }
    fun openProfileSelector() { events.value = Event.OpenProfileSelector }
    fun openAccountSetting() { events.value = Event.OpenAccountSetting }
    fun openSignOut() { events.value = Event.SignOut }
    fun openCommunityGuidelines() { events.value = Event.OpenCommunityGuidelines }
    fun openHelp() { events.value = Event.OpenHelp }
    fun onAchievements() { events.value = Event.OpenAchievements }

    /** The play or resume button: logged, then back to the game. */
    fun onContinueToPlay(appView: AppView, commandValue: CommandValue) {
        // Logged as a selection from the game menu view with the given command, and then the menu
        // is asked to close.
        Logger.logEvent(Selected(appView, AppView.netflixGameMenu, commandValue, null))
        events.value = Event.Close
    }

    private companion object {
        const val TAG = "MenuSettingsViewModel"
    }
}

/**
 * The primary form takes every dependency. The session repository defaults to the provider's, and
 * the network state defaults to null.
 */
class MenuSettingsViewModelFactory(
    private val achievementsRepo: AchievementsRepo,
    private val profileRepo: ProfileRepo,
    private val discoveryCl: DiscoveryCl,
    private val settingsRepo: SettingsRepo,
    private val sessionRepository: SessionRepository = SessionRepositoryProvider.get(),
    private val networkState: NetworkState? = null,
) : ViewModelProvider.Factory {
    /** The discovery landing's form: profiles and settings from the running platform. */
    constructor(
        achievementsRepo: AchievementsRepo,
        sessionRepository: SessionRepository,
        discoveryCl: DiscoveryCl,
        networkState: NetworkState,
    ) : this(achievementsRepo, ProfileRepoProvider.get(), discoveryCl, SettingsRepoProvider.get(), sessionRepository, networkState)

    /**
     * Any modelClass gets a MenuSettingsViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MenuSettingsViewModel(achievementsRepo, profileRepo, discoveryCl, settingsRepo, sessionRepository, networkState) as T
}
