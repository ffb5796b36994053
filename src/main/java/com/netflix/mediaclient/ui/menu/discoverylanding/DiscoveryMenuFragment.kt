/*
 * Builds the discovery menu screen as a Compose view. The layout is picked from the
 * MenuSettingType in the fragment arguments and from the screen orientation. onCreateView gets two
 * activity-scoped view models and starts the profile, game-info, achievement and game-page loads.
 * It then hooks the menu action handler to the settings view model's events and returns a
 * ComposeView that reads state from both view models. UI events from the composables go through
 * DiscoveryMenuFragmentEventHandlerImpl back into those view models. The view models and the
 * lazily built action handler only exist once onCreateView has run, so the callback overrides that
 * use them must not be called before it.
 */
package com.netflix.mediaclient.ui.menu.discoverylanding

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import com.netflix.games.discovery.cl.DiscoveryClImpl
import com.netflix.games.progression.achievements.uiInfra.api.AchievementsRepo
import com.netflix.hawkins.consumer.tokens.Token
import com.netflix.imageloader.ImageRepository
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.menu.MenuActionHandler
import com.netflix.mediaclient.ui.menu.MenuActivityCallbacks
import com.netflix.mediaclient.ui.menu.MenuCL
import com.netflix.mediaclient.ui.menu.MenuSettingType
import com.netflix.mediaclient.ui.menu.MenuSettingsViewModel
import com.netflix.mediaclient.ui.menu.MenuSettingsViewModelFactory
import com.netflix.mediaclient.ui.menu.decryptString
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.home.DiscoveryHomeLandscape
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.home.DiscoveryHomePortrait
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.profilegate.DiscoveryProfileGateLandscape
import com.netflix.mediaclient.ui.menu.discoverylanding.compose.profilegate.DiscoveryProfileGatePortrait
import com.netflix.nfgsdk.R
import display.ScreenInfo
import images.ProvideImageRepository
import logging.LogTagBase
import network.NetworkState
import network.NetworkStateProvider
import session.SessionRepository
import theming.ColorTokenResolver
import theming.LocalHawkinsTheme
import sync.AchievementSyncerProvider
import unnamed.SessionRepositoryProvider

class DiscoveryMenuFragment : NetflixFragment(), MenuActivityCallbacks {
    /**
     * Set on the first pause and never cleared. The first onResume after creation skips the
     * profile refetch, since onCreateView already fetched, while every resume after a pause
     * refetches.
     */
    private var paused = false
    /**
     * These dependencies come from providers when the fragment object is constructed, before any
     * view exists, and are handed to the view model factories in onCreateView.
     */
    private val achievementsRepo: AchievementsRepo = AchievementSyncerProvider.provide()
    private val sessionRepository: SessionRepository = SessionRepositoryProvider.get()
    private val networkState: NetworkState = NetworkStateProvider.get()
    /**
     * Takes the game play session id at construction; it is passed to the action handler when
     * onCreateView starts observing events.
     */
    private val menuCl = MenuCL(NetflixPlatformProvider.gamePlaySessionId)
    /**
     * Public because the event handler reads its impression flag; the same instance also goes into
     * both view model factories.
     */
    val discoveryCl = DiscoveryClImpl()
    /**
     * Both view models are assigned only in onCreateView, so reading either one earlier throws.
     */
    lateinit var menuSettingsViewModel: MenuSettingsViewModel
    internal lateinit var discoveryViewModel: DiscoveryViewModel

    /**
     * Built on first use inside composition rather than at construction, because requireActivity()
     * needs the fragment to be attached.
     */
    private val imageRepositoryLazy = lazy {
        createImageRepository()
    }
    /**
     * Lazy because the handler takes menuSettingsViewModel, which only exists after onCreateView
     * assigns it. It is first touched by the observe call in onCreateView or by
     * willStartHandleCreationFlow.
     */
    private val menuActionHandlerLazy = lazy {
        createMenuActionHandler()
    }

    /**
     * Supplies the logTag used by the error branches of the layout switch.
     */
    companion object : LogTagBase(decryptString("")) {
        const val TAG = ""
        private val logPrefix = decryptString("")
        private val defaultLogMessage = decryptString("")
        /**
         * The same key is used by newInstance to write the screen type and by onCreateView to read
         * it back.
         */
        private var argumentKey: String = decryptString("")

        /**
         * Keeping the type in the arguments bundle rather than in a field lets it survive the
         * framework recreating the fragment.
         */
        fun newInstance(type: MenuSettingType): DiscoveryMenuFragment {
            return DiscoveryMenuFragment().apply {
                val args = Bundle()
                args.putSerializable(argumentKey, type)
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val menuSettingsViewModelFactory = MenuSettingsViewModelFactory(
            achievementsRepo = achievementsRepo,
            sessionRepository = sessionRepository,
            discoveryCl = discoveryCl,
            networkState = networkState
        )
        // Scoped to the activity, so all fragments of that activity share one instance; the
        // factory is only used when no instance exists yet.
        menuSettingsViewModel = ViewModelProvider(
            requireActivity(),
            menuSettingsViewModelFactory
        )[MenuSettingsViewModel::class.java]

        // Reads the screen type with the type-checked getSerializable on API 33 and later, and
        // with the deprecated form plus a safe cast before that. A missing or mistyped argument
        // falls back to DISCOVERY_HOME_POST_PLAY in both branches.
        val menuSettingType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(argumentKey, MenuSettingType::class.java)
                ?: MenuSettingType.DISCOVERY_HOME_POST_PLAY
        } else {
            @Suppress("DEPRECATION")
            (arguments?.getSerializable(argumentKey) as? MenuSettingType)
                ?: MenuSettingType.DISCOVERY_HOME_POST_PLAY
        }

        val discoveryViewModelFactory = DiscoveryViewModelFactory(
            sessionRepository = sessionRepository,
            discoveryCl = discoveryCl,
            menuSettingType = menuSettingType
        )

        // Also activity-scoped, so menuSettingType only reaches the view model when this call
        // creates it. A later fragment of the same activity with another type keeps the first view
        // model and its type.
        discoveryViewModel = ViewModelProvider(
            requireActivity(),
            discoveryViewModelFactory
        ).get(DiscoveryViewModel::class.java)

        // Primes the connectivity state before the first composition; later changes arrive through
        // onNetworkChange.
        discoveryViewModel.onNetworkChange(requireContext())

        // These loads run on every view creation, for example when the view is rebuilt after
        // leaving the back stack, unlike the guarded game page fetch below.
        fetchProfilesList()
        menuSettingsViewModel.refreshProfilesListAsync()
        menuSettingsViewModel.fetchAboutGameInfo(requireContext())
        menuSettingsViewModel.fetchAchievementCount()

        // The game page is fetched only while its loading state is still INITIAL. Because the view
        // model outlives the view, a recreated view reuses a page that is already loaded or
        // loading.
        if(discoveryViewModel.discoveryViewState.value.pageLoadingState == LoadingState.INITIAL) {
            discoveryViewModel.fetchGamePage()
        }

        // Must stay after the menuSettingsViewModel assignment, since this first access builds the
        // handler, which reads that view model.
        menuActionHandlerLazy.value.observeMenuSettingsViewModelEvents(
            this,
            menuCl,
            this::showLoadingScreen,
            this::hideLoadingScreen
        )

        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the destruction of the view tree's lifecycle
            // rather than to the view being detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Makes the image repository available to every composable below; this first
                // access builds it.
                ProvideImageRepository(imageRepository = imageRepositoryLazy.value) {
                    // Read inside composition, so the branch taken follows the current
                    // configuration.
                    val screenOrientation = LocalConfiguration.current.orientation

                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // PRE_PLAY gets the play label and a handler with resume false, while
                        // POST_PLAY gets the resume label and resume true. That flag decides which
                        // analytics view and command the handler sends.
                        when (menuSettingType) {
                            MenuSettingType.DISCOVERY_HOME_PRE_PLAY -> {
                                DiscoveryHomeLandscape(
                                    internetState = discoveryViewModel.internetState,
                                    discoveryViewState = discoveryViewModel.discoveryViewState,
                                    currentGameState = discoveryViewModel.currentGameState,
                                    gamesLogoState = discoveryViewModel.gamesLogoState,
                                    playButtonText = R.string.g2g_discovery_play_game_button,
                                    isPhone = ScreenInfo.isPhone(),
                                    currentProfileState = menuSettingsViewModel.currentProfileState,
                                    eventHandler = DiscoveryMenuFragmentEventHandlerImpl(this@DiscoveryMenuFragment, false),
                                    achievementCount = menuSettingsViewModel.achievementCount,
                                    aboutGame = menuSettingsViewModel.aboutGame
                                )
                            }
                            MenuSettingType.DISCOVERY_HOME_POST_PLAY -> {
                                DiscoveryHomeLandscape(
                                    internetState = discoveryViewModel.internetState,
                                    discoveryViewState = discoveryViewModel.discoveryViewState,
                                    currentGameState = discoveryViewModel.currentGameState,
                                    gamesLogoState = discoveryViewModel.gamesLogoState,
                                    playButtonText = R.string.g2g_discovery_resume_button,
                                    isPhone = ScreenInfo.isPhone(),
                                    currentProfileState = menuSettingsViewModel.currentProfileState,
                                    eventHandler = DiscoveryMenuFragmentEventHandlerImpl(this@DiscoveryMenuFragment, true),
                                    achievementCount = menuSettingsViewModel.achievementCount,
                                    aboutGame = menuSettingsViewModel.aboutGame
                                )
                            }
                            // The profile gate uses a non-resume handler and takes only the view
                            // state and the profile state.
                            MenuSettingType.DISCOVERY_PROFILE_GATE_PRE_PLAY -> {
                                DiscoveryProfileGateLandscape(
                                    discoveryViewState = discoveryViewModel.discoveryViewState,
                                    currentProfileGateState = menuSettingsViewModel.currentProfileState,
                                    eventHandler = DiscoveryMenuFragmentEventHandlerImpl(this@DiscoveryMenuFragment, false)
                                )
                            }
                            else -> {
                                // Any other type renders nothing and only logs the type.
                                Log.error(DiscoveryMenuFragment.logTag, "$logPrefix$menuSettingType"  ?: defaultLogMessage)
                            }
                        }
                    } else {
                        // Portrait mirrors the landscape choices but also passes a platform label.
                        when (menuSettingType) {
                            MenuSettingType.DISCOVERY_HOME_PRE_PLAY -> {
                                DiscoveryHomePortrait(
                                    internetState = discoveryViewModel.internetState,
                                    discoveryViewState = discoveryViewModel.discoveryViewState,
                                    currentGameState = discoveryViewModel.currentGameState,
                                    gamesLogoState = discoveryViewModel.gamesLogoState,
                                    playButtonText = R.string.g2g_discovery_play_game_button,
                                    platformName = R.string.g2g_discovery_play,
                                    isPhone = ScreenInfo.isPhone(),
                                    achievementCount = menuSettingsViewModel.achievementCount,
                                    currentProfileState = menuSettingsViewModel.currentProfileState,
                                    eventHandler = DiscoveryMenuFragmentEventHandlerImpl(this@DiscoveryMenuFragment, false),
                                    aboutGame = menuSettingsViewModel.aboutGame
                                )
                            }
                            // Post-play portrait alone adds a four-color overlay over the
                            // background image: the base overlay, then the scrim color at alpha
                            // 0.4, 0.6 and 0.7. The last two are resolved against the current
                            // Hawkins theme.
                            MenuSettingType.DISCOVERY_HOME_POST_PLAY -> {
                                DiscoveryHomePortrait(
                                    internetState = discoveryViewModel.internetState,
                                    discoveryViewState = discoveryViewModel.discoveryViewState,
                                    currentGameState = discoveryViewModel.currentGameState,
                                    gamesLogoState = discoveryViewModel.gamesLogoState,
                                    playButtonText = R.string.g2g_discovery_resume_button,
                                    platformName = R.string.g2g_discovery_resume,
                                    isPhone = ScreenInfo.isPhone(),
                                    achievementCount =  menuSettingsViewModel.achievementCount,
                                    currentProfileState = menuSettingsViewModel.currentProfileState,
                                    eventHandler = DiscoveryMenuFragmentEventHandlerImpl(this@DiscoveryMenuFragment, true),
                                    aboutGame = menuSettingsViewModel.aboutGame,
                                    backgroundImageOverlay = listOf(
                                        ColorTokenResolver.resolve(Token.Color.OverlayBase),
                                        ColorTokenResolver.resolve(Token.Color.OverlayScrim).copy(alpha = 0.4f),
                                        ColorTokenResolver.resolve(LocalHawkinsTheme.current, Token.Color.OverlayScrim).copy(alpha = 0.6f),
                                        ColorTokenResolver.resolve(LocalHawkinsTheme.current, Token.Color.OverlayScrim).copy(alpha = 0.7f)
                                    )
                                )
                            }
                            // Unlike the landscape gate, the portrait gate also receives the
                            // about-game state.
                            MenuSettingType.DISCOVERY_PROFILE_GATE_PRE_PLAY -> {
                                DiscoveryProfileGatePortrait(
                                    discoveryViewState = discoveryViewModel.discoveryViewState,
                                    aboutGame = menuSettingsViewModel.aboutGame,
                                    currentProfileGateState = menuSettingsViewModel.currentProfileState,
                                    eventHandler = DiscoveryMenuFragmentEventHandlerImpl(this@DiscoveryMenuFragment, false)
                                )
                            }
                            else -> {
                                Log.error(DiscoveryMenuFragment.logTag, "$logPrefix$menuSettingType"  ?: defaultLogMessage)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires onCreateView to have run, because discoveryViewModel is assigned there.
     */
    override fun onNetworkChange() {
        discoveryViewModel.onNetworkChange(requireContext())
    }

    override fun onResume() {
        super.onResume()
        // False on the first resume after creation, so the fetch already made in onCreateView is
        // not repeated.
        if (paused) {
            fetchProfilesList()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun showLoadingScreen() {}

    override fun hideLoadingScreen() {}

    /**
     * Both profile methods forward to the settings view model; fetchProfilesList is also called at
     * view creation and on resume after a pause.
     */
    override fun refreshProfilesList() {
        menuSettingsViewModel.refreshProfilesList()
    }

    override fun fetchProfilesList() {
        menuSettingsViewModel.fetchProfilesList()
    }

    /**
     * Builds the action handler on the first call, so menuSettingsViewModel must already be
     * assigned.
     */
    override fun willStartHandleCreationFlow() = menuActionHandlerLazy.value.checkForceHandleCreation()

    private fun createImageRepository() = ImageRepository.from(requireActivity())

    private fun createMenuActionHandler(): MenuActionHandler {
        // The cast throws unless the host activity is a NetflixActivity.
        return MenuActionHandler(
            viewModel = menuSettingsViewModel,
            activity = requireActivity() as NetflixActivity
        )
    }

}
