/*
 * Activity hosting the game details page. startGdpActivity packs a session key, the game id, an
 * optional shared metadata UUID and the tracking info as its string form into intent extras.
 * onCreate sets slide-up or slide-down transitions, inflates the container layout and, only on a
 * fresh start, installs GdpFragment built from those extras under a fixed tag. finish applies the
 * slide-down exit on older API levels. The extra keys and fragment tag come from decryptString
 * while the companion initialises.
 */
package com.netflix.mediaclient.ui.gdp

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.netflix.cl.model.AppView
import com.netflix.cl.model.TrackingInfo
import com.netflix.games.discovery.models.GameTrackingInfo
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.nfgsdk.R

/**
 * The activity that shows the games detail page (GDP).
 */
class GdpActivity : SdkBaseActivity() {
    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.GamesDetailPageActivity

    override val netflixActivityResult: NetflixActivityResult? get() = NetflixActivityResult.EndUiFlow

    override val uiScreen: AppView get() = AppView.gameDetails

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // On API 34 and later both the open and close transitions are registered here once; older
        // versions set only the enter animation here and the exit animation in finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("NewApi")
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.slide_up /* enterAnim */, 0 /* exitAnim */)
            @Suppress("NewApi")
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, 0 /* enterAnim */, R.anim.slide_down /* exitAnim */)
        } else {
            overridePendingTransition(R.anim.slide_up, 0)
        }
        setContentView(R.layout.game_details_page_activity)

        // A non-null bundle means recreation, where the fragment manager restores the existing
        // fragment, so replacing again would discard it. commitNow adds the fragment synchronously
        // before onCreate returns.
        if (bundle == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    GdpFragment.newInstance(getGameId(intent), getSharedMetadataUUID(intent), getTrackingInfo(intent)),
                    GDP_FRAGMENT_TAG
                )
                .commitNow()
        }
    }

    override fun finish() {
        super.finish()
        // overridePendingTransition must run after super.finish to affect the closing transition
        // on these versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            @Suppress("Deprecation")
            overridePendingTransition(0, R.anim.slide_down)
        } else {
            /* already overridden transition animations in onCreate */
        }
    }

    internal companion object {
        // Key stream built on first use and shared by all decryptString calls
        @JvmField
        var keyStream: CharArray? = null

        /**
         * keyStream is declared above, so its null initializer runs before these calls, and
         * decryptString builds the table while the companion initialises.
         */
        private val SHARED_METADATA_INTENT_KEY = decryptString("")
        private val GAME_ID_INTENT_KEY = decryptString("")

        private val TRACKING_INFO_INTENT_KEY = decryptString("")

        private val GDP_FRAGMENT_TAG = decryptString("")

        /**
         * Decodes a string that was encoded with this class's key stream.
         */
        @JvmStatic
        fun decryptString(s: String): String {
            var table = keyStream
            if (table == null) {
                table = CharArray(32767)
                keyStream = table
                var key = 3
                for (i in 0 until 32767) {
                    // Uses the same scheme as the menu button's helper but adds 71 instead of 46,
                    // so the two tables differ and strings from one do not decode with the other.
                    key = (key + (key xor i) + 71) % 63
                    table[i] = key.toChar()
                }
            }
            val decoded = CharArray(s.length)
            val chars = s.toCharArray()
            for (i in s.indices) {
                decoded[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(decoded)
        }

        /**
         * The tracking info travels as its toString form and is turned back into a
         * GameTrackingInfo by getTrackingInfo in the new activity.
         */
        fun startGdpActivity(
            activity: NetflixActivity,
            netflixActivitySessionKey: String,
            gameId: Int,
            sharedMetadataUUID: String?,
            trackingInfo: TrackingInfo,
        ) {
            val intent = Intent(activity, GdpActivity::class.java)
            NetflixActivity.addNetflixActivitySessionKey(intent, netflixActivitySessionKey)
            intent.putExtra(GAME_ID_INTENT_KEY, gameId)
            intent.putExtra(SHARED_METADATA_INTENT_KEY, sharedMetadataUUID)
            val trackingInfoString = trackingInfo.toString()
            intent.putExtra(TRACKING_INFO_INTENT_KEY, trackingInfoString)
            activity.startActivity(intent)
        }

        /**
         * Defaults to 0 when the extra is absent.
         */
        private fun getGameId(intent: Intent): Int = intent.getIntExtra(GAME_ID_INTENT_KEY, 0)

        private fun getSharedMetadataUUID(intent: Intent): String? = intent.getStringExtra(SHARED_METADATA_INTENT_KEY)

        /**
         * Returns null when the extra is missing or GameTrackingInfo.parse throws, so a bad string
         * reaches the fragment as null instead of crashing onCreate.
         */
        private fun getTrackingInfo(intent: Intent): GameTrackingInfo? {
            return intent.getStringExtra(TRACKING_INFO_INTENT_KEY)?.let {
                try {
                    GameTrackingInfo.Companion.parse(it)
                } catch (ignored: Exception) {
                    null
                }
            }
        }
    }
}
