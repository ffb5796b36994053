/*
 * Runs a reCAPTCHA check for an activity and reports the outcome to a callback. execute first
 * checks the device with canDoRecaptcha, then fetches the login configuration through the user
 * agent. handleLoginConfig reads the site key and timeout, arms a main-thread timeout and
 * initializes the Recaptcha client, whose handle is then used to execute an action. Success ends
 * in handleRecaptchaResult; each failure path, the timeout included, ends in handleFailure. Both
 * cancel the timeout, take and clear pendingCaller, and post the response on the main handler, so
 * only the first outcome reaches the caller.
 */
package com.netflix.mediaclient.ui.auth

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.recaptcha.Recaptcha
import com.google.android.gms.recaptcha.RecaptchaAction
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.google.android.gms.recaptcha.RecaptchaResultData
import com.netflix.cl.Logger
import com.netflix.cl.model.ErrorDetails
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.auth.RecaptchaManager.RecaptchaResponse
import com.netflix.mediaclient.ui.auth.RecaptchaManager.RecaptchaResponseCallback
import com.netflix.mediaclient.util.MainHandlerHolder
import com.netflix.nfgsdk.internal.graphql.data.NgpLoginConfigurationQuery
import kotlin.math.max
import kotlin.math.min
import app.status.ErrorStatus
import app.status.StatusCodes

/**
 * Manages the request process: obtains the login config to get the Recaptcha site key,
 * runs the captcha check and hands the result or error to the caller.
 * The caller receives at most one response.
 */
class RecaptchaRequestHandler(
    val activity: ComponentActivity,
    var caller: RecaptchaResponseCallback
) : LifecycleObserver {
    /**
     * Caller still waiting for a response; cleared once a response has been handed over
     */
    private var pendingCaller: RecaptchaResponseCallback? = caller

    /**
     * Registering as a lifecycle observer lets onDestroy close the Recaptcha handle when the
     * activity is destroyed.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Set only after client init succeeds; it stays null if init fails or never runs, and then
     * onDestroy has nothing to close.
     */
    private var recaptchaHandle: RecaptchaHandle? = null
    /**
     * Kept so that both the success path and the failure path can remove the pending timeout from
     * the main handler.
     */
    private var timeoutRunnable: TimeoutRunnable? = null

    private fun handleLoginConfig(config: NgpLoginConfigurationQuery.Data) {
        // The login config callback can arrive after the activity has gone, so the state is
        // checked again before the client is bound to the activity.
        if (activity.isFinishing || activity.isDestroyed) {
            handleFailure(ErrorStatus(StatusCode.NF_ERR_GAME_INVALID_STATE), -1)
            return
        }

        val loginConfig = config.ngpConfig?.loginConfig
        val siteKey = loginConfig?.recaptchaSiteKey
        // Start time of the captcha work; success and execute-failure responses report the elapsed
        // time since this point.
        val t0 = System.currentTimeMillis()
        // Timeout is kept between 1000 and DEFAULT_RECAPTCHA_TIMEOUT milliseconds
        val timeout = min(max(loginConfig?.recaptchaTimeout ?: DEFAULT_RECAPTCHA_TIMEOUT, 1000), DEFAULT_RECAPTCHA_TIMEOUT)

        if (siteKey == null) {
            handleFailure(ErrorStatus(StatusCode.NF_ERR_PROVIDER_GAME_CAST_DISCONNECTED), -1)

        } else {
            // The timeout is armed before init starts. For example, a configured 500 becomes
            // max(500, 1000) = 1000, 10000 becomes min(10000, 3000) = 3000, and a missing value
            // gives 3000.
            timeoutRunnable = TimeoutRunnable(timeout)
            MainHandlerHolder.handler.postDelayed(timeoutRunnable!!, timeout.toLong())

            Log.d(TAG, RecaptchaManager.decode("") + siteKey)

            // Init and execute are chained: a successful init hands its handle to
            // onRecaptchaHandle, which starts the execute step.
            Recaptcha.getClient(activity)
                .init(siteKey)
                .addOnSuccessListener { onRecaptchaHandle(t0, it) }
                .addOnFailureListener { onInitFailure() }
        }
    }

    fun execute() {
        val status = canDoRecaptcha(activity)
        Log.d(TAG, "${RecaptchaManager.decode("")}$status")

        // Any status whose value is negative counts as a failure here; StatusCode.OK passes the
        // check.
        if (status.value < 0) {
            handleFailure(ErrorStatus(status), -1)
            return
        }

        // Without a user agent the login configuration, and with it the site key, cannot be
        // fetched, so the request fails at once.
        val userAgent = NetflixPlatformProvider.getNetflixPlatform()?.agentRegistry?.getAgent(UserAgent::class.java)
        if (userAgent == null) {
            handleFailure(ErrorStatus(StatusCode.NF_ERR_MDX_CANT_ATTACH_PLAYER), -1)
            return
        }

        userAgent.getNgpLoginConfiguration(object : UserAgent.NgpLoginConfigCallback {
            override fun onLoginConfigSuccess(response: NgpLoginConfigurationQuery.Data) {
                handleLoginConfig(response)
            }

            override fun onLoginConfigFail(res: Status) {
                // The login config error status is passed on as the response status unchanged.
                handleFailure(res, -1)
            }
        })
    }

    private fun onRecaptchaHandle(t0: Long, handle: RecaptchaHandle) {
        // Stored before execute so the handle can be closed on destroy even if execute is still
        // running.
        recaptchaHandle = handle

        Log.d(TAG, RecaptchaManager.decode(""))

        Recaptcha.getClient(activity)
            .execute(handle, RecaptchaAction(RecaptchaManager.decode("")))
            .addOnSuccessListener { onRecaptchaResult(t0, it) }
            .addOnFailureListener { onExecuteFailure(t0) }
    }

    private fun onRecaptchaResult(t0: Long, data: RecaptchaResultData) {
        Log.d(TAG, RecaptchaManager.decode(""))
        handleRecaptchaResult(t0, data)
    }

    /**
     * The token goes into the response with a null error code and OK status; the response time is
     * the milliseconds since t0.
     */
    private fun handleRecaptchaResult(t0: Long, data: RecaptchaResultData) {
        timeoutRunnable?.let {
            MainHandlerHolder.handler.removeCallbacks(it)
        }

        val response = RecaptchaResponse(data.tokenResult, null,
            (System.currentTimeMillis() - t0).toInt(), StatusCodes.OK)

        Log.d(TAG, "${RecaptchaManager.decode("")}$pendingCaller $response")

        // Cancels pending caller.
        val caller = this.pendingCaller
        // Clearing the caller before posting means a later timeout or failure posts to a null
        // caller, and the caller gets no second response.
        this.pendingCaller = null

        MainHandlerHolder.handler.post { postResponseCallback(caller, response) }
    }

    private fun onInitFailure() {
        handleFailure(ErrorStatus(StatusCode.NF_ERR_RECAPTCHA_INIT_FAILED), -1)
    }

    private fun onExecuteFailure(t0: Long) {
        // Unlike init failure, which reports -1, an execute failure reports the elapsed time since
        // t0.
        handleFailure(ErrorStatus(StatusCode.NF_ERR_RECAPTCHA_TOKEN_RETRIEVAL_FAILED), (System.currentTimeMillis() - t0).toInt())
    }

    /**
     * Every failure goes through here: it removes the timeout, builds a tokenless response whose
     * error code is the status code value as text, and logs an identity ErrorOccurred event. The
     * event is logged even when a response has already been delivered.
     */
    private fun handleFailure(status: Status, responseTime: Int) {
        timeoutRunnable?.let {
            MainHandlerHolder.handler.removeCallbacks(it)
        }

        val response = RecaptchaResponse(
            null,
            status.statusCode.value.toString(),
            responseTime,
            status
        )

        Log.d(TAG, "${RecaptchaManager.decode("")}$pendingCaller $response")

        Logger.logEvent(ErrorOccurred(
            null,
            ErrorType.identity,
            ErrorDetails(status.statusCode.value.toString(), status.statusCode.name, null, null, null),
            NetflixPlatformProvider.gamePlaySessionId
        ))

        // The same hand-off as on success, so the first of success, failure or timeout is the only
        // one the caller sees.
        val caller = this.pendingCaller
        this.pendingCaller = null

        MainHandlerHolder.handler.post { postResponseCallback(caller, response) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.d(TAG, "${RecaptchaManager.decode("")}$recaptchaHandle")
        // Closes the handle only if init succeeded. A failed or skipped init leaves nothing to
        // close.
        recaptchaHandle?.let { Recaptcha.getClient(activity).close(it) }
    }

    /**
     * Posted with postDelayed; if it runs, it reports a timeout failure whose response time is the
     * configured timeout, not a measured one.
     */
    inner class TimeoutRunnable(val timeout: Int) : Runnable {
        override fun run() {
            // Captcha request has taken too much time
            handleFailure(
                ErrorStatus(StatusCode.NF_ERR_RECAPTCHA_REQUEST_TIMEOUT),
                timeout
            )
        }
    }

    companion object {
        val TAG: String = RecaptchaManager.decode("")

        /**
         * The minimum version code of the services package that canDoRecaptcha accepts; lower
         * codes give the version-too-old status.
         */
        const val MIN_RECAPTCHA_V3_VERSION = 20200525

        private const val DEFAULT_RECAPTCHA_TIMEOUT = 3000

        /**
         * These strings are set by initStrings when the companion is first loaded, which happens
         * before canDoRecaptcha reads them.
         */
        private lateinit var versionLogPrefix: String
        private lateinit var versionLogSuffix: String
        private lateinit var gmsPackageName: String

        init {
            initStrings(false)
        }

        private fun initStrings(reinit: Boolean) {
            if (reinit) {
                initStrings(false)
            }
            versionLogPrefix = RecaptchaManager.decode("")
            versionLogSuffix = RecaptchaManager.decode("")
            gmsPackageName = RecaptchaManager.decode("")
        }

        /**
         * Runs on the main handler; a null caller means the response was already delivered and
         * this one is dropped.
         */
        private fun postResponseCallback(caller: RecaptchaResponseCallback?,
            response: RecaptchaResponse) {
            caller?.onRecaptchaResponse(response)
        }

        /**
         * Checks are made in order, and the first failing one decides the status: activity state,
         * presence of the services package, its version code, and then Play services availability.
         */
        fun canDoRecaptcha(context: Activity): StatusCode {
            if (context.isFinishing || context.isDestroyed) {
                return StatusCode.NF_ERR_GAME_INVALID_STATE
            }

            try {
                val pInfo = context.packageManager?.getPackageInfo(gmsPackageName, 0)
                if (pInfo == null) {
                    return StatusCode.NF_ERR_RECAPTCHA_GMS_NOT_FOUND
                }
                Log.d(TAG, "$versionLogPrefix${PackageInfoCompat.getLongVersionCode(pInfo)}$versionLogSuffix")

                if (PackageInfoCompat.getLongVersionCode(pInfo) < MIN_RECAPTCHA_V3_VERSION) {
                    return StatusCode.NF_ERR_RECAPTCHA_GMS_VERSION_TOO_OLD
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package throws NameNotFoundException, which maps to the same not-found
                // status as a null package info.
                return StatusCode.NF_ERR_RECAPTCHA_GMS_NOT_FOUND
            }

            return when (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)) {
                ConnectionResult.SUCCESS ->  StatusCode.OK
                // Only SERVICE_UPDATING has its own status; every other non-success result maps to
                // unavailable.
                ConnectionResult.SERVICE_UPDATING -> StatusCode.NF_ERR_RECAPTCHA_GMS_UPDATING
                else -> StatusCode.NF_ERR_RECAPTCHA_GMS_UNAVAILABLE
            }
        }
    }
}
