package achievements

import android.content.Context
import android.widget.Toast
import app.action.Action
import app.flow.JsonPayload
import app.flow.SharedFlowAgent
import app.session.SessionEvent
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.nfgsdk.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tracking.ForegroundTracker

/**
 * The game's achievement notifications: subscribes, over the platform's live channel, to the achievements
 * the server unlocks in this play session, and shows each unlock on the game while it is in the foreground.
 */
class AchievementUnlockNotifier(
    private val tracker: ForegroundTracker,
    gamePlaySessionId: String?,
    private val context: Context,
    override val coroutineContext: CoroutineContext,
) : CoroutineScope {
    val unlocks = Action("achievementUnlocked", JsonPayload(JSONObject().put("gamePlaySessionId", gamePlaySessionId)))

    init {
        launch {
            val flows = NetflixPlatformProvider.waitForAgent(SharedFlowAgent::class.java) ?: return@launch
            flows.flowFor(unlocks).collect { event ->
                val title = (event as? SessionEvent)?.let { JSONObject(it.data).optString("title") }
                if (title != null && tracker.isForeground()) show(title)
            }
        }
    }

    private suspend fun show(title: String) = withContext(Dispatchers.Main) {
        Toast.makeText(context, context.getString(R.string.achievement_unlocked_notification, title), Toast.LENGTH_LONG).show()
    }
}
