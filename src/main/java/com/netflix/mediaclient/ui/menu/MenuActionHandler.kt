/*
 * Turns events from MenuSettingsViewModel into actions on the hosting activity: starting screens,
 * opening web pages, showing dialogs and toasts, and logging errors.
 * observeMenuSettingsViewModelEvents subscribes to the view model's navigateTo stream and sends
 * each Event type to one handler method, while the host supplies callbacks that show or hide its
 * loading screen. Most screen launches generate a new session key at the moment of the call.
 * Account settings first fetch an auto-login token from the view model and open the account web
 * view only when that fetch succeeds. Logout errors go through errorReporter, and profile refresh
 * errors are logged as an ErrorOccurred event through Logger.
 */
package com.netflix.mediaclient.ui.menu

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.games.social.BlockedPlayersActivity
import com.netflix.games.social.FriendsListActivity
import com.netflix.games.social.OnlineVisibilityActivity
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.shouldForceCreateHandle
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivitySessionKeyGenerator
import com.netflix.mediaclient.ui.NetflixFragment
import com.netflix.mediaclient.ui.achievements.AchievementsActivity
import com.netflix.mediaclient.ui.identity.IdentityActivity
import com.netflix.mediaclient.ui.menu.MenuSettingsViewModel.Event
import com.netflix.mediaclient.ui.profiles_gate.ProfilesGateActivity
import com.netflix.mediaclient.ui.web_view.AccountWebViewActivity
import com.netflix.mediaclient.ui.web_view.ExternalLinkActivity
import com.netflix.mediaclient.util.DeepLinkLauncher
import com.netflix.mediaclient.util.DeviceUtil
import com.netflix.mediaclient.util.WebUtils
import com.netflix.mediaclient.util.showDialog
import com.netflix.nfgsdk.R
import app.drm.widevine.MslEnvironment
import reporting.ErrorEventSink
import reporting.ErrorReporter
import platform.PlatformContextHolder

/**
 * Handles user actions and displays error messages in the menu.
 */
class MenuActionHandler(internal val viewModel: MenuSettingsViewModel, internal val activity: NetflixActivity) {
    /**
     * One reporter per handler, used only by showLogoutError.
     */
    private val errorReporter = ErrorReporter(ErrorEventSink())

    /**
     * A missing current profile counts as not needing a handle. The profile selector is started as
     * a side effect, and the Boolean result lets callers know it happened.
     */
    internal fun checkForceHandleCreation(): Boolean {
        val shouldForceCreateHandle = viewModel.currentProfile?.shouldForceCreateHandle() ?: false
        if (shouldForceCreateHandle) {
            openProfileSelector()
        }
        return shouldForceCreateHandle
    }

    /**
     * Finishing happens whether or not the selector was started, so a forced handle creation
     * starts the selector first and then the menu closes.
     */
    internal fun closeMenu() {
        checkForceHandleCreation()
        activity.finish()
    }

    internal fun closeProfileSettings() {
        activity.finish()
    }

    /**
     * Call once per fragment view. Events stop arriving when the fragment's lifecycle ends,
     * because navigateTo is observed with the fragment as owner.
     */
    internal fun observeMenuSettingsViewModelEvents(
        fragment: NetflixFragment,
        menuCL: MenuCL,
        showLoadingScreen: () -> Unit,
        hideLoadingScreen: () -> Unit
    ) {
        // The when covers each Event case the dispatcher handles, so adding an Event subtype means
        // adding a branch here.
        viewModel.navigateTo.observe(fragment) { event ->
            when (event) {
                is Event.ShowRefreshProfilesError -> {
                    showRefreshProfilesError()
                    // Of all the branches, only this one calls hideLoadingScreen, so other
                    // outcomes after Event.Loading leave the loading screen to the host.
                    hideLoadingScreen()
                }
                Event.Close -> closeMenu()
                is Event.ShowLogoutError -> showLogoutError(event)
                Event.Loading -> showLoadingScreen()
                is Event.OpenGameDetails -> openGameDetails(event)
                is Event.OpenGameOrInPlayStore -> openPlayStore(event)
                Event.OpenAchievements -> openAchievements(menuCL)
                Event.OpenAccountSetting -> openAccountSetting(fragment)
                Event.OpenCommunityGuidelines -> openCommunityGuidelines()
                Event.OpenGameHandle -> openGameIdentity()
                Event.OpenHelp -> openHelp()
                Event.OpenProfileSelector -> openProfileSelector()
                Event.SignOut -> openSignOut()
                Event.OpenFriends -> openFriends()
                Event.OpenBlockedPlayers -> openBlockedPlayers()
                Event.OpenOnlineVisibility -> openOnlineVisibility()
            }
        }
    }

    /**
     * The base URL is chosen from the resolved MSL environment and joined with a fixed path before
     * the token request starts, so fullUrl is already fixed when the success callback runs.
     */
    private fun openWebViewWithAutoLogin(aboutGame: MenuAboutGame) {
        val baseUrl = when (MslEnvironment.resolve(activity)) {
            MslEnvironment.STAGING, MslEnvironment.INTEGRATION -> ""
            MslEnvironment.BUILDING_BLOKS -> ""
            else -> ""
        }
        val fullUrl = decryptString(baseUrl) + decryptString("")
        // The web view opens only inside onSuccess. A failure shows a short toast instead, and
        // nothing is launched.
        viewModel.fetchAutoLoginTokenAndOpenUrlInApp( onSuccess = { autoLoginToken ->
            launchAccountWebView(
                fullUrl,
                aboutGame,
                autoLoginToken,
            )
            return@fetchAutoLoginTokenAndOpenUrlInApp
        }, onFailure = {
            showAutoLoginTokenFailure()
        })
    }

    private fun launchAccountWebView(authenticatedURL: String, aboutGame: MenuAboutGame, autoLoginToken: String) {
        // The token and the device ESN from aboutGame are put into the URL together, so the web
        // view opens already signed in.
        val url = WebUtils.buildUrl(authenticatedURL, autoLoginToken, aboutGame.esn, true, null, null, 240)
        AccountWebViewActivity.startActivity(
            activity,
            url,
            NetflixActivitySessionKeyGenerator.generate(decryptString(""))
        )
    }

    private fun showAutoLoginTokenFailure() {
        Toast.makeText(activity, R.string.inapp_webview_autologin_token_failure, Toast.LENGTH_SHORT).show()
    }

    /**
     * Every value aboutGame emits while the fragment view is alive runs another token fetch and
     * web view launch, including the current value at subscription time, so repeated taps add more
     * observers.
     */
    internal fun openAccountSetting(fragment: NetflixFragment) {
        viewModel.aboutGame.observe(fragment.viewLifecycleOwner) {
            openWebViewWithAutoLogin(it)
        }
    }

    /**
     * The tap is logged before the activity starts, so it is recorded even if the launch does not
     * go ahead.
     */
    internal fun openAchievements(menuCL: MenuCL) {
        menuCL.logAchievementsTapped()
        AchievementsActivity.startAchievementsActivity(
            activity,
            netflixActivitySessionKey = NetflixActivitySessionKeyGenerator.generate(decryptString(""))
        )
    }

    internal fun openBlockedPlayers() {
        BlockedPlayersActivity.startActivity(activity)
    }

    /**
     * Unlike the account page, this URL carries no token or ESN. It carries the client version,
     * which is null when no platform context is held, and the device type.
     */
    internal fun openCommunityGuidelines() {
        val url =
            WebUtils.buildUrl(
                decryptString(""),
                null,
                null,
                false,
                PlatformContextHolder.get()?.getClientVersion(),
                DeviceUtil.getDeviceType(activity),
                158
            )
        // The gamer profile id may be null when there is no current profile.
        ExternalLinkActivity.startActivity(
            activity,
            url,
            viewModel.currentProfile?.gamerProfileId,
            AppView.communityGuideline,
            NetflixActivitySessionKeyGenerator.generate(decryptString(""))
        )
    }

    internal fun openFriends() {
        FriendsListActivity.startActivity(activity)
    }

    /**
     * Game id, shared metadata UUID and tracking info are passed through unchanged from the event.
     */
    internal fun openGameDetails(event: Event.OpenGameDetails) {
        DeepLinkLauncher.openGdpActivity(activity,
            event.gameId,
            event.sharedMetadataUUID,
            event.trackingInfo)
    }

    /**
     * The flag is true when the profile is missing or has an empty full handle, which tells the
     * identity screen to create a handle rather than edit one.
     */
    internal fun openGameIdentity() {
        IdentityActivity.startIdentityCreationActivity(
            activity,
            viewModel.currentProfile?.fullHandle.isNullOrEmpty(),
            AppView.netflixGameMenu,
            NetflixActivitySessionKeyGenerator.generate(decryptString(""))
        )

    }

    internal fun openHelp() {
        val helpUrl = decryptString("")
        val url = WebUtils.buildUrl(helpUrl, null, null, false, PlatformContextHolder.get()?.getClientVersion(), DeviceUtil.getDeviceType(activity), 158)

        ExternalLinkActivity.startActivity(activity,
            url,
            viewModel.currentProfile?.gamerProfileId,
            AppView.help,
            NetflixActivitySessionKeyGenerator.generate(decryptString("")))
    }

    internal fun openOnlineVisibility() {
        OnlineVisibilityActivity.startActivity(activity)
    }

    /**
     * Package name and universal deep link come straight from the event, and DeepLinkLauncher
     * decides between opening the game and the store.
     */
    internal fun openPlayStore(event: Event.OpenGameOrInPlayStore) {
        DeepLinkLauncher.launchExternalApp(activity,
            event.gamePackageName,
            event.sharedMetadataUUID,
            event.universalDeeplink)

    }

    /**
     * Started for a result, so the activity that hosts this handler receives the selector's
     * outcome.
     */
    internal fun openProfileSelector() {
        ProfilesGateActivity.startProfilesGatesActivityForResult(
            activity,
            sessionKey = NetflixActivitySessionKeyGenerator.generate(decryptString(""))
        )
    }

    /**
     * Cancel has no listener and only closes the dialog. The view model's logout runs only on the
     * confirm button.
     */
    internal fun openSignOut() {
        AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
            .setTitle(R.string.logout_confirmation_dialog_title)
            .setMessage(R.string.logout_confirmation_dialog_message)
            .setNegativeButton(R.string.label_cancel, null)
            .setPositiveButton(R.string.logout_confirmation_dialog_cta) { _, _ ->
                viewModel.logout()
            }.create().showDialog()
    }

    internal fun showLogoutError(event: Event.ShowLogoutError) {
        Log.debug(decryptString(""), decryptString("") + event.message)
        Toast.makeText(activity, activity.resources.getText(R.string.nflx_logout_error), Toast.LENGTH_LONG).show()
        // A null message is reported as an empty string, together with the event's status.
        errorReporter.report(ErrorType.identity, event.message ?: "", event.status, true)
    }

    /**
     * Shows a no-network toast and logs the failure. Hiding the loading screen is left to the
     * event dispatcher.
     */
    internal fun showRefreshProfilesError() {
        Log.debug(decryptString(""), decryptString(""))
        Toast.makeText(activity, activity.resources.getText(R.string.error_no_network_message), Toast.LENGTH_LONG).show()
        val errorMessage = decryptString("")
        // The same string "-3" is used for both code fields of ErrorDetails, and the message goes
        // in as a one-element array.
        val errorCode = (-3).toString()
        val errorOccurred = ErrorOccurred(
            null,
            ErrorType.network,
            ErrorDetails(errorCode, errorCode, true, null, arrayOf(errorMessage)),
            NetflixPlatformProvider.gamePlaySessionId
        )
        // Logged directly through Logger rather than errorReporter, with the current game play
        // session id attached.
        Logger.logEvent(errorOccurred)
    }

    companion object {
        const val TAG = ""
    }
}
