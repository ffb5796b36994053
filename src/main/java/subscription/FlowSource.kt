package subscription

import app.action.Action
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/** Hands out the flow of server-pushed events for an [Action]; collecting it subscribes. */
interface FlowSource : CoroutineScope {
    fun flowFor(action: Action): SharedFlow<Any?>
}
