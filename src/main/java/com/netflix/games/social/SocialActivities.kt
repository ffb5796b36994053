/*
 * Gives each social screen the same minimal content: a TextView showing the screen's title string
 * and, when the launching intent carries a player id extra, that id on a second line. The three
 * list screens are started from an activity with a plain intent. The player panel takes any
 * Context plus the id, and adds FLAG_ACTIVITY_NEW_TASK on request, as Android needs when starting
 * from outside an activity.
 */
package com.netflix.games.social

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.netflix.nfgsdk.R

/** A social screen in its plainest form: its title and, for a player's panel, the player. */
abstract class SocialActivity(@StringRes private val title: Int) : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val player = intent.getStringExtra(EXTRA_PLAYER_ID)
        setContentView(TextView(this).apply {
            id = R.id.social_title
            // listOfNotNull drops the player when the extra is absent, so list screens show only
            // the title; with a player the text is the title, a newline, then the id.
            text = listOfNotNull(getString(title), player).joinToString("\n")
            setPadding(48, 48, 48, 48)
        })
    }

    companion object {
        const val EXTRA_PLAYER_ID = "playerId"
    }
}

class FriendsListActivity : SocialActivity(R.string.social_friends) {
    companion object {
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, FriendsListActivity::class.java))
    }
}

class BlockedPlayersActivity : SocialActivity(R.string.social_blocked_players) {
    companion object {
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, BlockedPlayersActivity::class.java))
    }
}

class OnlineVisibilityActivity : SocialActivity(R.string.social_online_visibility) {
    companion object {
        fun startActivity(activity: Activity) = activity.startActivity(Intent(activity, OnlineVisibilityActivity::class.java))
    }
}

/** The panel of one player, opened over the game. */
class InGameSocialActivity : SocialActivity(R.string.social_player) {
    companion object {
        fun start(context: Context, playerId: String, newTask: Boolean) {
            val intent = Intent(context, InGameSocialActivity::class.java).putExtra(EXTRA_PLAYER_ID, playerId)
            if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
