package com.netflix.mediaclient.ui.errors

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.Log
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.mediaclient.util.ContextPrefs
import com.netflix.mediaclient.util.getStatusFromBundle
import com.netflix.nfgsdk.R
import kotlinx.coroutines.launch

class SdkErrorActivity : SdkBaseActivity(), SdkErrorFragment.Listener {
    override fun onFindMoreNetflixGames(reason: String) {
        openFindMoreNetflixGames(reason)
    }

    override fun onGoPlayStoreAndRetry() {
        goPlayStoreAndCheckAuth("")
    }

    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.SdkErrorActivity

    override val netflixActivityResult = NetflixActivityResult.EndUiFlow

    override val uiScreen = AppView.errorDialog

    companion object {
        const val TAG = ""

        private const val lastErrorCodeKey = ""

        /**
         * Gets the status code value of the last SdkErrorActivity error presented to the user
         *
         * @param context Context
         * @return last status code value, or -2 if none was stored
         */
        fun getLastErrorCodeValue(context: Context): Int =
            ContextPrefs.getInt(context, lastErrorCodeKey, -2)

        /**
         * Stores the status code value of the last SdkErrorActivity error presented to the user
         *
         * @param context Context
         * @param statusCode StatusCode to store
         * @return true/false depending on success of storing value
         */
        fun putLastErrorCodeValue(context: Context, statusCode: StatusCode) =
            ContextPrefs.putInt(context, lastErrorCodeKey, statusCode.value)

        /**
         * This function will start the activity with the status included in the extras
         * @param context Context
         * @param extras optional extras to attach to the activity intent
         * @param netflixActivitySessionKey session key added to the intent
         */
        fun startSdkErrorActivity(context: Context, extras: Bundle?, netflixActivitySessionKey: String) = Intent(context, SdkErrorActivity::class.java)
            .apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                NetflixActivity.addNetflixActivitySessionKey(this, netflixActivitySessionKey)
                if (extras != null) {
                    putExtras(extras)
                }
            }
            .let(context::startActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lastStatusCodeValue = getLastErrorCodeValue(this)
        val errorStatus = (intent.extras ?: Bundle()).getStatusFromBundle(lastStatusCodeValue)

        if (errorStatus.statusCode.value < 0) {
            setContentView(R.layout.sdk_error_activity)
            val fragment = SdkErrorFragment.newInstance(errorStatus)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, TAG)
                .commitNow()
            putLastErrorCodeValue(this, errorStatus.statusCode)
        } else {
            Log.error(TAG, TAG)
            finish()
        }
    }

    override fun onLogout() {
        lifecycleScope.launch {
            Log.debug(TAG, TAG.plus(NetflixPlatformProvider.getNetflixPlatform()?.agentRegistry?.getAgent(UserAgent::class.java)?.requestNgpAccessLogout(UserAgent.LogoutReason.ERROR_SCREEN)))
            onFinish()
        }
    }

    override fun onRetry() {
        doCheckAuth()
    }

    override fun onFinish() = finish()

    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    override fun onKillApp(reason: String) = killApp(reason)
}
