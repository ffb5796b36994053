package tracking

import com.netflix.cl.model.TrackingInfo
import org.json.JSONObject

/** Adds the action taken on an item to its tracking info. */
object TrackingInfoMerger {
    fun withAction(trackingInfo: TrackingInfo, action: String?): TrackingInfo? {
        if (action == null) return trackingInfo
        val json = JSONObject(trackingInfo.toJSONObject().toString()).put("action", action)
        return TrackingInfo { json }
    }
}
