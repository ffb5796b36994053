/*
 * Shows a game's detail page inside a Compose view hosted by a fragment. newInstance packs the
 * game id, shared metadata UUID and tracking info into the arguments, and onCreateView reads them
 * back to build an activity-scoped GdpViewModel and start a fetch. The view model's state drives
 * which page is shown: a loading page, an error page, or the detail page once data arrives. Clicks
 * on the detail page go to private companion helpers that launch or install the game, share it,
 * open a related game or go back, and those helpers log analytics events through Logger with the
 * same tracking info.
 */
package com.netflix.mediaclient.ui.gdp

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.LaunchedEffect
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.CommandValue
import com.netflix.cl.model.event.discrete.Presented
import com.netflix.cl.model.event.discrete.Selected
import com.netflix.games.discovery.cl.DiscoveryClImpl
import com.netflix.games.discovery.models.GameTrackingInfo
import com.netflix.imageloader.ImageRepository
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.gdp.compose.GameDetailErrorPage
import com.netflix.mediaclient.ui.gdp.compose.GameDetailLoadingPage
import com.netflix.mediaclient.ui.gdp.compose.GameDetailPage
import com.netflix.mediaclient.ui.gdp.Async
import com.netflix.mediaclient.ui.gdp.viewmodel.GameDetailPageData
import com.netflix.mediaclient.ui.gdp.viewmodel.GdpViewModel
import com.netflix.mediaclient.ui.gdp.viewmodel.GdpViewModelFactory
import com.netflix.mediaclient.ui.gdp.viewmodel.SimilarGame
import com.netflix.mediaclient.util.DeepLinkLauncher
import images.ProvideImageRepository
import logging.LogTagBase
import unnamed.RepositoryFactory
import repository.GameRepository

/**
 * A fragment that serves for game detail page.
 */
class GdpFragment : NetflixFragment() {
    /**
     * The companion's log tag comes from GdpActivity.decryptString, and the same call produces
     * every bundle key and intent string used below.
     */
    companion object : LogTagBase(GdpActivity.decryptString("")) {
        const val TAG = ""

        /**
         * The bundle keys are lateinit and filled by the init block, so newInstance and
         * onCreateView must use the same keys to find the arguments.
         */
        private lateinit var trackingInfoKey: String
        private lateinit var sharedMetadataUuidKey: String
        private lateinit var gameIdKey: String

        init {
            initKeys(false)
        }

        /**
         * Passing true runs the assignments twice. The init block passes false, so they run once.
         */
        private fun initKeys(reset: Boolean) {
            if (reset) {
                initKeys(!reset)
            }
            trackingInfoKey = GdpActivity.decryptString("")
            sharedMetadataUuidKey = GdpActivity.decryptString("")
            gameIdKey = GdpActivity.decryptString("")
        }

        /**
         * Tracking info is stored as its string form, and onCreateView parses it back with the
         * JSON serializer.
         */
        fun newInstance(gameId: Int, sharedMetadataUUID: String?, trackingInfo: GameTrackingInfo?): GdpFragment {
            return GdpFragment().apply {
                val fragmentParam = Bundle()
                fragmentParam.putSerializable(gameIdKey, gameId)
                fragmentParam.putSerializable(sharedMetadataUuidKey, sharedMetadataUUID)
                fragmentParam.putSerializable(trackingInfoKey, trackingInfo.toString())
                arguments = fragmentParam
            }
        }

        /** this function creates an image repository for GdpFragment. */
        private fun createImageRepository(fragment: GdpFragment): ImageRepository {
            // The repository is tied to the host activity, so calling this before the fragment is
            // attached throws from requireActivity.
            return fragment.requireActivity().let {
                ImageRepository.from(it)
            }
        }

        /**
         * this function creates functionality to navigate to same or similar game
         * */
        private fun navigateToRelatedGame(fragment: GdpFragment, view: ComposeView, trackingInfo: GameTrackingInfo, game: SimilarGame
        ) {
            // The current activity is finished before the new detail activity is opened with the
            // related game's id and UUID. The view's context is used because the fragment's own
            // activity is already finishing.
            fragment.requireActivity().finish()
            val context = view.context
            DeepLinkLauncher.openGdpActivity(
                context, game.id, game.sharedMetadataUUID, trackingInfo
            )
        }

        private fun launchOrInstallGame(fragment: GdpFragment, data: GameDetailPageData, trackingInfo: GameTrackingInfo) {
            val packageName = data.packageName
            // A non-null launch intent means the package is installed. This is the same test that
            // isInstalled uses.
            val launchIntent = fragment.context?.packageManager?.getLaunchIntentForPackage(packageName)
            if (launchIntent != null) {
                // log impression
                Logger.logEvent(Selected(AppView.gameLaunchButton, null, CommandValue.GameLaunchCommand, trackingInfo))

                // launch game
                val intent = fragment.requireActivity().packageManager.getLaunchIntentForPackage(data.packageName)
                // The three extras hand the package name, shared UUID and shared metadata UUID to
                // the launched game.
                if (intent != null) {
                    intent.putExtra(GdpActivity.decryptString(""), data.packageName)
                    intent.putExtra(GdpActivity.decryptString(""), data.sharedUuid)
                    intent.putExtra(GdpActivity.decryptString(""), data.sharedMetadataUUID)
                    fragment.requireActivity().startActivity(intent)
                    val msgLog = GdpActivity.decryptString("") + data.packageName
                    Log.d(logTag, msgLog)
                }
            } else {
                // log impression
                Logger.logEvent(Selected(AppView.gameInstallButton, null, CommandValue.GameInstallCommand, trackingInfo))

                // The store link is this prefix followed by the package name, opened through an
                // intent whose action is also decoded.
                val googlePlayUrl = GdpActivity.decryptString("")
                val uri = googlePlayUrl + data.packageName
                val i = Intent(GdpActivity.decryptString(""), Uri.parse(uri))
                // resolveActivity returns null when no app can handle the link. In that case an
                // error is logged and a toast is shown instead of starting anything.
                if (i.resolveActivity(fragment.requireActivity().packageManager) != null) {
                    fragment.requireActivity().startActivity(i)
                } else {
                    Log.error(logTag, GdpActivity.decryptString(""))
                    Toast.makeText(fragment.requireContext(), com.netflix.nfgsdk.R.string.browser_unavailable, Toast.LENGTH_SHORT).show()
                }
                val msg = GdpActivity.decryptString("") + data.packageName
                Log.d(logTag, msg)
            }
        }

        private fun shareGame(data: GameDetailPageData, fragment: GdpFragment) {
            // The shared text carries the game name plus a link that joins the package name and
            // the shared metadata UUID. The chooser is titled with the package name.
            val intent = Intent(GdpActivity.decryptString(""))
            intent.putExtra(GdpActivity.decryptString(""), data.gameName)
            // link to the game, built from its package name and shared metadata UUID
            intent.putExtra(
                GdpActivity.decryptString(""),
                GdpActivity.decryptString("") + data.packageName + GdpActivity.decryptString("") + data.sharedMetadataUUID
            )
            intent.setType(GdpActivity.decryptString(""))
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val shareIntent = Intent.createChooser(intent, data.packageName)
            fragment.startActivity(shareIntent)
        }

        private fun goBack(fragment: GdpFragment) {
            // Delegates to the activity's back handling, so the fragment does not pop itself.
            fragment.requireActivity().onBackPressed()
        }
    }

    private val gameRepository: GameRepository = RepositoryFactory.get()

    /**
     * Lazy, so requireActivity runs only when composition first needs the repository, which is
     * after the fragment is attached.
     */
    private val imageRepository by lazy {
        createImageRepository(this)
    }

    private val discoveryCl = DiscoveryClImpl()

    /**
     * Assigned in onCreateView. Reading it before the view is created throws.
     */
    internal lateinit var viewModel: GdpViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val defaultGameId = -1
        // Bundle.getInt returns 0 for a missing key, so -1 is used only when arguments itself is
        // null.
        val gameId = arguments?.getInt(gameIdKey) ?: defaultGameId
        val sharedMetadataUuid = arguments?.getString(sharedMetadataUuidKey)
        val trackingInfoString = arguments?.getString(trackingInfoKey)
        // The fallback GameTrackingInfo with zeros, empty strings and nulls is used when the
        // string is missing or parsing throws. Logging still gets a non-null value either way.
        val trackingInfo = trackingInfoString?.let {
            // trackingInfoString may fail to deserialize to GameTrackingInfo; an empty GameTrackingInfo is used then
            try {
                GameTrackingInfo.jsonSerializer.fromJson(it)
            } catch (e: Exception) {
                null
            }
        } ?: GameTrackingInfo(0, "", "", 0, 0, null, null)

        // The view model is scoped to the activity, so the factory's gameId and UUID take effect
        // only when no GdpViewModel exists yet for that activity. A later fragment in the same
        // activity reuses the existing one.
        viewModel = ViewModelProvider(
            requireActivity(),
            GdpViewModelFactory(gameRepository, gameId, sharedMetadataUuid)
        )[GdpViewModel::class.java]

        // Called on every view creation, including after the view is recreated.
        viewModel.fetchGame()

        val context = requireContext()

        return ComposeView(context).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, not when
            // the ComposeView is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ProvideImageRepository(imageRepository) {
                    // Collection pauses while the view's lifecycle is below STARTED, so state
                    // changes are only rendered while the view is visible.
                    val gameDetailsData by viewModel.state.collectAsStateWithLifecycle()
                    when (gameDetailsData) {
                        is Async.Loading, Async.Uninitialized -> GameDetailLoadingPage()
                        is Async.Fail -> GameDetailErrorPage()
                        is Async.Success -> {
                            // Keyed on the success value, so the two Presented impressions are
                            // logged once per new result, not on every recomposition.
                            LaunchedEffect(gameDetailsData) {
                                val data = gameDetailsData()!!
                                val isInstalled = isInstalled(data.packageName)
                                val gameButtonAppView = if (isInstalled) AppView.gameLaunchButton else AppView.gameInstallButton

                                // log game box art impression
                                Logger.logEvent(Presented(AppView.boxArt, false, trackingInfo))
                                // log game button impression
                                Logger.logEvent(Presented(gameButtonAppView, false, trackingInfo))
                            }
                            // The cast relies on the when branch above. The !! throws if a success
                            // holds no data.
                            val data = (gameDetailsData as Async.Success<GameDetailPageData>)()!!
                            val gamePortraitBillboardImageUrl =
                                data.portraitBillboardImageUrl
                            val gameLandscapeBillboardImageUrl =
                                data.landscapeBillboardImageUrl
                            val gameAppIconImageUrl = data.appIconImageUrl
                            val gameName = data.gameName
                            val gameGenre = data.moreGameDetails.genre
                            // Re-checked on each recomposition, so after an install the button
                            // changes from install to launch only when the page recomposes.
                            val isGameInstalled = isInstalled(data.packageName)
                            val gameClickHandler = getGameOnClick(data, trackingInfo)
                            val shareClickHandler = shareOnClick(data)
                            val gameDescription = data.synopsis
                            val gameIssue = data.supplementalMessage
                            val gameTags = data.moreGameDetails.modes
                            val trailerData = data.mediaList
                            val relatedGames = data.relatedGames
                            // Passes the ComposeView itself so navigation can use its context.
                            val relatedGameClickHandler = onRelatedGameClick(
                                this@apply, trackingInfo
                            )
                            val moreGameDetails = data.moreGameDetails
                            val orientation = data.orientation
                            val advisory = data.advisory
                            val certificationDescription = data.certificationDescription
                            GameDetailPage(
                                gamePortraitBillboardImageUrl,
                                gameLandscapeBillboardImageUrl,
                                gameAppIconImageUrl,
                                gameName, data.subGameName ,gameGenre,
                                isGameInstalled,
                                gameClickHandler,
                                shareClickHandler,
                                gameDescription,
                                gameIssue,
                                gameTags,
                                orientation,
                                trailerData,
                                relatedGames,
                                relatedGameClickHandler,
                                advisory,
                                certificationDescription,
                                moreGameDetails,
                                { goBack(this@GdpFragment) }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null context, for example when the fragment is detached, makes this return false, the same
     * as an uninstalled game.
     */
    private fun isInstalled(packageName: String): Boolean {
        val launchIntent = context?.packageManager?.getLaunchIntentForPackage(packageName)
        return launchIntent != null
    }

    /**
     * Each recomposition returns a new lambda capturing the current data and tracking info.
     */
    @Composable
    private fun getGameOnClick(data: GameDetailPageData, trackingInfo: GameTrackingInfo): () -> Unit {
        return {
            launchOrInstallGame(this, data, trackingInfo)
        }
    }

    @Composable
    private fun shareOnClick(data: GameDetailPageData): () -> Unit {
       return {
           shareGame(data, this@GdpFragment)
       }
    }

    /**
     * The returned lambda takes the clicked SimilarGame and finishes this activity before opening
     * that game's page.
     */
    @Composable
    private fun onRelatedGameClick(view: ComposeView, trackingInfo: GameTrackingInfo): (SimilarGame) -> Unit {
        return { game: SimilarGame ->
            navigateToRelatedGame(this@GdpFragment, view, trackingInfo, game)
        }
    }
}
