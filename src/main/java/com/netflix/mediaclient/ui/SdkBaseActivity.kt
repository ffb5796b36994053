/*
 * Base activity for game screens that sends the user to an external app, store or web page, turns
 * failed statuses into dialogs, and ends the app when nothing can be launched. A single flag,
 * checkAuthOnStart, connects these paths: a store launch from goPlayStoreAndCheckAuth sets it, it
 * is saved across recreation, and onStart then runs an access check that finishes the activity on
 * success. From onCreate until onDestroy, a network callback posts a delayed runnable so that
 * subclasses get one onNetworkChange per burst of connectivity events. Subclasses override
 * onNetworkChange and call the public helpers.
 */
package com.netflix.mediaclient.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.netflix.games.NetflixGames
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.ui.auth.login.LoginDialogFragment
import com.netflix.mediaclient.util.IntentUtils
import com.netflix.mediaclient.util.MainHandlerHolder
import com.netflix.mediaclient.util.NetworkChecker
import com.netflix.mediaclient.util.StringUtils
import com.netflix.mediaclient.util.StoreAvailability
import com.netflix.nfgsdk.R
import gameaccess.AccessApiImpl
import gameaccess.AccessStatus
import gameaccess.PlayerAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.status.ErrorStatus
import app.status.StatusCodes

abstract class SdkBaseActivity : NetflixActivity() {
    /**
     * When true, every onStart re-runs doCheckAuth; it is cleared only after a successful access
     * check, so a failed or absent result retries on the next start.
     */
    private var checkAuthOnStart = false
    /**
     * One shared instance, so removeCallbacks in the network callback can cancel an earlier
     * pending post of it.
     */
    private val networkChangeRunnable = Runnable { checkNetworkAndNotify() }
    private lateinit var viewModel: VisibilityCounterViewModel
    /**
     * Created in onCreate and unregistered in onDestroy, so it must be the same instance in both
     * places.
     */
    private lateinit var networkListener: NetworkCallback

    /**
     * Looks up an installed package; if the lookup throws NameNotFoundException it falls back to
     * launchPlayStoreOrWeb without arming the access check and returns, otherwise it starts an
     * intent with an action and data URI, whose ActivityNotFoundException is not caught here.
     */
    fun openFindMoreNetflixGames(reason: String) {
        try {
            packageManager.getPackageInfo(
                SingleLiveEvent.decryptString(""),
                0
            )
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            launchPlayStoreOrWeb(
                SingleLiveEvent.decryptString(""),
                reason,
                false
            )
            return
        }
        val intent =
            Intent(SingleLiveEvent.decryptString(""))
        intent.data = Uri.parse(
            SingleLiveEvent.decryptString(""))
        startActivity(intent)
    }

    // Starts the first store intent that resolves; kills the app when none does.
    private fun launchPlayStoreOrWeb(containerName: String, reason: String, shouldCheckAuth: Boolean) {
        // Up to three candidate intents are tried in order, and each is kept only if
        // IntentUtils.resolveIntent returns non-null; containerName is appended to a prefix to
        // build each URI.
        var intent: Intent? = null
        // The first candidate, which has no action set, is tried only when StoreAvailability
        // reports availability; otherwise the code goes straight to the second.
        if (StoreAvailability.isAvailable()) {
            Log.debug(
                SingleLiveEvent.decryptString(""),
                SingleLiveEvent.decryptString(""))
            intent = Intent()
            intent.data = Uri.parse(
                StringBuilder(SingleLiveEvent.decryptString("")).append(
                    containerName).toString()
            )
            if (IntentUtils.resolveIntent(this, intent) != null) {
                Log.debug(
                    SingleLiveEvent.decryptString(""),
                    SingleLiveEvent.decryptString(""))
            } else {
                intent = null
            }
        }
        // Second candidate, built with an explicit action; if it does not resolve, a third
        // action-less intent with another URI prefix is tried.
        if (intent == null) {
            intent =
                Intent(SingleLiveEvent.decryptString(""))
            intent.data = Uri.parse(
                StringBuilder(SingleLiveEvent.decryptString("")).append(
                    containerName).toString())
            if (IntentUtils.resolveIntent(this, intent) != null) {
                Log.debug(
                    SingleLiveEvent.decryptString(""),
                    SingleLiveEvent.decryptString("")
                )
            } else {
                Log.debug(
                    SingleLiveEvent.decryptString(""),
                    SingleLiveEvent.decryptString("")
                )
                intent = Intent()
                intent.data = Uri.parse(
                    StringBuilder(SingleLiveEvent.decryptString("")).append(
                        containerName).toString())
                if (IntentUtils.resolveIntent(this, intent) == null) {
                    intent = null
                } else {
                    Log.debug(
                        SingleLiveEvent.decryptString(""),
                        SingleLiveEvent.decryptString("")
                    )
                }
            }
        }
        // A flag is added before launching; if startActivity throws ActivityNotFoundException the
        // error is only logged.
        if (intent != null) {
            intent.addFlags(0x10000000)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Log.d(
                    SingleLiveEvent.decryptString(""),
                    SingleLiveEvent.decryptString("")
                )
            } finally {
                // Set in finally, so the access check is armed even when the launch threw; callers
                // passing false leave the flag unchanged.
                if (shouldCheckAuth) {
                    checkAuthOnStart = true
                }
            }
        } else {
            Log.d(
                SingleLiveEvent.decryptString(""),
                SingleLiveEvent.decryptString("")
            )
            // No candidate resolved, so the activity finishes and the process is killed shortly
            // after.
            killApp(reason)
        }
    }

    /**
     * Maps a Status to a dialog through a chain of equality checks, with a catch-all for unknown
     * failures; every visible message ends with a line separator and the formatted error code.
     */
    fun handleErrors(res: Status) {
        // Defaults to OK; only the incorrect-password, game-update and password-required branches
        // replace it, and those three are also the only ones with a positive action.
        var positiveLabel = getString(R.string.label_ok)
        val errorCode = res.getStatusCode().toString()
        val lineEnding = StringUtils.lineSeparator
        // Both silent statuses produce no dialog at all.
        if (res != StatusCodes.SILENT_ERROR && res != StatusCodes.OTHER_SILENT_ERROR) {
            var serverMessage: String? = null
            val title: String
            val message: String
            val positiveAction: Runnable?
            val negativeLabel: String?
            if (res == StatusCodes.INCORRECT_PASSWORD) {
                title = getString(R.string.error_incorrect_password_title)
                message = getString(R.string.error_incorrect_password_message) + lineEnding +
                        getString(
                            R.string.error_code,
                            errorCode
                        )
                positiveLabel = getString(R.string.error_cta_reset_password)
                positiveAction = Runnable { openLoginHelpPage() }
                negativeLabel = getString(R.string.error_cta_retry)
            } else if (res == StatusCodes.LOGIN_THROTTLED) {
                title = getString(R.string.error_login_throttling_title)
                message = getString(R.string.error_login_throttling_message) + lineEnding +
                        getString(
                            R.string.error_code,
                            errorCode
                        )
                positiveAction = null
                negativeLabel = null
            } else if (res == StatusCodes.NOT_ELIGIBLE_FOR_GAMES) {
                title = getString(R.string.error_not_eligible_games_title)
                message = getString(R.string.error_not_eligible_games_message) + lineEnding +
                        getString(
                            R.string.error_code,
                            errorCode
                        )
                positiveAction = null
                negativeLabel = null
            } else if (res == StatusCodes.GAME_UPDATE_REQUIRED) {
                title = getString(R.string.error_game_update_title)
                message = (getString(R.string.error_game_update_message) + lineEnding +
                        getString(
                            R.string.error_code,
                            errorCode
                        ))
                positiveLabel = getString(R.string.error_game_update_cta)
                positiveAction = Runnable { this.runGoPlayStore() }
                negativeLabel = null
            } else if (res == StatusCodes.PASSWORD_REQUIRED) {
                title = getString(R.string.label_password_required)
                message = getString(R.string.description_password_required) + lineEnding +
                        getString(
                            R.string.error_code,
                            errorCode
                        )
                positiveLabel = getString(R.string.error_cta_create_password)
                positiveAction = Runnable { this.openLoginHelpAlternate() }
                negativeLabel = getString(R.string.error_cta_try_again)
            } else if (NetworkChecker.isNoNetworkError(res.getStatusCode())) {
                title = getString(R.string.error_no_network_title)
                message = getString(R.string.error_no_network_message) + lineEnding +
                        getString(
                            R.string.error_code,
                            errorCode
                        )
                positiveAction = null
                negativeLabel = null
            } else {
                title = getString(R.string.error_login_failure_unknown_title)
                message = getString(R.string.error_login_failure_unknown_message) + lineEnding +
                        getString(
                            R.string.error_code,
                            errorCode
                        )
                positiveAction = null
                negativeLabel = null
            }
            // Server text replaces the localized body only when non-blank; for example an
            // ErrorStatus with message "X" and code 5 shows "X", a separator, and the error-code
            // line, while a blank message falls back to the branch's own text.
            if (res is ErrorStatus && res.hasMessage) {
                serverMessage = res.message
            }
            // The trailing null and false are passed unchanged for every status that reaches this
            // call.
            displayServiceAgentDialog(
                title,
                if (serverMessage != null && !serverMessage.isBlank()) serverMessage + lineEnding +
                        getString(R.string.error_code, errorCode) else message,
                positiveLabel,
                positiveAction,
                negativeLabel,
                null,
                false
            )
        }
    }

    fun isExpectingCheckAuthOnStart(): Boolean {
        return checkAuthOnStart
    }

    /**
     * The casts assume the concrete access implementations and throw ClassCastException for any
     * other type.
     */
    fun doCheckAuth() {
        val accessApi = NetflixGames.instance.accessApi as AccessApiImpl
        // Runs on the IO dispatcher inside viewModelScope, so the check is cancelled if the view
        // model is cleared before it completes.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            val playerAccess = accessApi.playerAccessSource as PlayerAccess
            val result = playerAccess.checkAccess(SingleLiveEvent.decryptString(""))
            // Any status other than PLAYER_ACCESS_OK does nothing, leaving checkAuthOnStart set
            // for the next onStart.
            if (result.status == AccessStatus.PLAYER_ACCESS_OK) {
                // The flag write and finish() are switched to the main dispatcher because they
                // touch activity state.
                withContext(Dispatchers.Main) {
                    checkAuthOnStart = false
                    finish()
                }
            }
        }
    }

    private fun runGoPlayStore() {
        goPlayStoreAndCheckAuth(SingleLiveEvent.decryptString(""))
    }

    private fun openLoginHelpPage() {
        openLoginHelpPage(this)
    }

    private fun openLoginHelpAlternate() {
        openLoginHelpPage(this)
    }

    /**
     * Uses this app's own package name as the container, and passes true so the access check runs
     * when the user returns.
     */
    fun goPlayStoreAndCheckAuth(reason: String) {
        launchPlayStoreOrWeb(packageName, reason, true)
    }

    /**
     * Subclass hook with an empty default, invoked after the one-second debounce below.
     */
    open fun onNetworkChange() {}

    /**
     * Guards against a runnable that is still pending after the activity has finished or been
     * destroyed, since onDestroy does not remove it.
     */
    private fun checkNetworkAndNotify() {
        if (!NetworkChecker.isFinishingOrDestroyed(this)) {
            onNetworkChange()
        }
    }

    fun killApp(reason: String) {
        Log.d(
            SingleLiveEvent.decryptString(""),
            StringBuilder(SingleLiveEvent.decryptString("")).append(
                reason).toString())
        finish()
        // finish() is called first and the process kill is posted 200 ms later on the shared
        // handler.
        MainHandlerHolder.handler.postDelayed(Runnable { this.killProcess() }, 200)
    }

    private fun killProcess() {
        Log.d(
            SingleLiveEvent.decryptString(""),
            SingleLiveEvent.decryptString(""))
        IntentUtils.killApplication(application)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get<VisibilityCounterViewModel>(
            VisibilityCounterViewModel::class.java)
        // onAvailable and onLost both reschedule the same runnable: events at 0 ms and 400 ms
        // cancel the first post, so one onNetworkChange fires at 1400 ms.
        networkListener = object : NetworkCallback() {
            public override fun onAvailable(network: Network) {
                val h = MainHandlerHolder.handler
                h.removeCallbacks(networkChangeRunnable)
                h.postDelayed(networkChangeRunnable, 1000)
            }

            public override fun onLost(network: Network) {
                val h = MainHandlerHolder.handler
                h.removeCallbacks(networkChangeRunnable)
                h.postDelayed(networkChangeRunnable, 1000)
            }
        }
        // Requires internet capability; listing Wi-Fi and cellular lets a network on either
        // transport match.
        val builder = NetworkRequest.Builder()
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        val request: NetworkRequest = builder.build()
        val connectivityManager = getSystemService(
            ConnectivityManager::class.java) as ConnectivityManager
        connectivityManager.registerNetworkCallback(request, networkListener)
        // A saved true always wins; otherwise, including when saved state holds false, the launch
        // intent's extra decides, and missing extras mean false.
        if (savedInstanceState != null &&
            savedInstanceState.getBoolean(SingleLiveEvent.decryptString(""), false)) {
            checkAuthOnStart = true
        } else {
            val extras = getIntent().extras
            checkAuthOnStart = extras != null && extras.getBoolean(
                SingleLiveEvent.decryptString(""), false)
        }
    }

    /**
     * Persists the flag under the key that onCreate reads, so a pending access check survives
     * recreation.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SingleLiveEvent.decryptString(""), checkAuthOnStart)
    }

    /**
     * Checked on every start, which covers returning from the store launched by
     * launchPlayStoreOrWeb.
     */
    public override fun onStart() {
        super.onStart()
        if (checkAuthOnStart) {
            doCheckAuth()
        }
    }

    /**
     * Unregisters before super.onDestroy, matching the registration in onCreate.
     */
    public override fun onDestroy() {
        val connectivityManager = getSystemService(
            ConnectivityManager::class.java) as ConnectivityManager
        connectivityManager.unregisterNetworkCallback(networkListener)
        super.onDestroy()
    }

    companion object {
        const val PARAM_DO_CHECK_AUTH_ON_START = ""
        const val TAG = ""

        /**
         * Opens the help URL only if some activity resolves the intent; otherwise nothing happens
         * and no error is shown.
         */
        private fun openLoginHelpPage(activity: SdkBaseActivity) {
            val helpArticleLink = LoginDialogFragment.LOGIN_HELP_URL
            val intent =
                Intent(SingleLiveEvent.decryptString(""), helpArticleLink)
            val componentName = intent.resolveActivity(activity.packageManager)
            if (componentName != null) {
                activity.startActivity(intent)
            }
        }
    }
}
