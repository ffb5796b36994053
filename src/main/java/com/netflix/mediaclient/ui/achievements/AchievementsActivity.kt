/*
 * Hosts the achievements list. onCreate installs an AchievementsFragment under a string tag, and
 * onNetworkChange looks it up with the same tag call to forward the event.
 * startAchievementsActivity builds the intent with optional ids and a session key, and onCreate
 * reads the ids back from it.
 */
package com.netflix.mediaclient.ui.achievements

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netflix.cl.model.AppView
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.ui.SdkBaseActivity
import com.netflix.mediaclient.ui.achievements.epoxy_models.decryptString
import com.netflix.nfgsdk.R

/**
 * Shows the achievements list in an [AchievementsFragment].
 */
class AchievementsActivity : SdkBaseActivity() {

    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.AchievementsActivity

    override val netflixActivityResult: NetflixActivityResult
        get() = NetflixActivityResult.EndUiFlow

    override val uiScreen: AppView
        get() = AppView.achievementsList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.achievements_activity)
        // After recreation the fragment manager restores the existing fragment, so replacing it
        // again would discard its state; commitNow attaches the fragment before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AchievementsFragment.newInstance(intent.extractRecentAchievementIds()), decryptString(""))
                .commitNow()
        }
    }

    /**
     * If no fragment is found under the tag, or it is another type, the safe cast yields null and
     * the call is skipped.
     */
    override fun onNetworkChange() {
        super.onNetworkChange()
        (supportFragmentManager.findFragmentByTag(decryptString("")) as? AchievementsFragment)?.onNetworkChange()
    }

    companion object {
        lateinit var contextErrorMessage: String
        lateinit var sessionKeyErrorMessage: String
        lateinit var recentAchievementIdsExtraKey: String
        /**
         * With force true, the three strings are assigned twice: first by the nested call with
         * false, then by the lines below.
         */
        fun initStrings(force: Boolean) {
            if (force) {
                initStrings(false)
            }
            contextErrorMessage = decryptString(
                "",
            )
            sessionKeyErrorMessage = decryptString(
                "",
            )
            recentAchievementIdsExtraKey = decryptString(
                "",
            )
        }

        /**
         * Runs when the companion is first initialized, so the lateinit keys are set before
         * extractRecentAchievementIds or startAchievementsActivity read them.
         */
        init {
            initStrings(false)
        }

        private fun Intent.extractRecentAchievementIds(): ArrayList<String>? {
            return this.getStringArrayListExtra(recentAchievementIdsExtraKey)
        }

        /**
         * Starts [AchievementsActivity] with the given session key.
         * @param recentAchievementIds ids passed on to the achievements list, if any.
         */
        fun startAchievementsActivity(
            context: Context,
            recentAchievementIds: List<String>? = null,
            newTask: Boolean = false,
            netflixActivitySessionKey: String,
        ) {
            val intent = Intent(context, AchievementsActivity::class.java)
            if (newTask) {
                // Needed when context is not an Activity; the assignment replaces the flags rather
                // than adding to them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            (recentAchievementIds)?.let {
                // putStringArrayListExtra takes an ArrayList, so the ids are copied; when the ids
                // are null, no extra is written and extractRecentAchievementIds later returns
                // null.
                intent.putStringArrayListExtra(recentAchievementIdsExtraKey, ArrayList(recentAchievementIds))
            }
            NetflixActivity.addNetflixActivitySessionKey(
                intent = intent,
                netflixActivitySessionKey = netflixActivitySessionKey,
            )
            context.startActivity(intent)
        }
    }
}
