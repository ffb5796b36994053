/*
 * Checks the JSON form of logging model objects. Events carry their constructor fields and a type
 * name, contexts leave out fields passed as null, and sample event arguments nest their data
 * inside a debug string. Each case builds the object directly and reads its toJSONObject output,
 * with no Logger or sender involved.
 */
package com.netflix.cl.model

import com.netflix.cl.model.context.Device
import com.netflix.cl.model.context.game.EngagementState
import com.netflix.cl.model.context.game.mobile.GameAppVersion
import com.netflix.cl.model.event.discrete.SystemPerformanceTraceReported
import com.netflix.cl.model.event.discrete.game.GameHeartbeat
import com.netflix.cl.model.event.discrete.game.mobile.SummarizeAchievementsCache
import com.netflix.cl.model.game.EngagementType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventPayloadJsonTest {
    @Test
    fun eventsCarryTheirFieldsAndMostSpecificType() {
        val heartbeat = GameHeartbeat(60_000L, "player-1").toJSONObject()
        // The type name carries the package path below the model package, which gives
        // game.GameHeartbeat here.
        assertEquals("game.GameHeartbeat", heartbeat.getString("type"))
        assertEquals(60_000L, heartbeat.getLong("gamePlayDuration"))
        assertEquals("player-1", heartbeat.getString("playerId"))

        val trace = SystemPerformanceTraceReported(JSONObject().put("step", "init"), 10L, 25L).toJSONObject()
        // For this event the type is the bare class name, and the types array lists
        // PerformanceTraceReported first.
        assertEquals("SystemPerformanceTraceReported", trace.getString("type"))
        assertEquals("PerformanceTraceReported", trace.getJSONArray("types").getString(0))
        assertEquals("init", trace.getJSONObject("details").getString("step"))

        val summary = SummarizeAchievementsCache(emptyArray(), "player-2").toJSONObject()
        assertEquals("game.mobile.SummarizeAchievementsCache", summary.getString("type"))
        // An empty records array is still written as an empty JSON array rather than being left
        // out.
        assertEquals(0, summary.getJSONArray("records").length())
    }

    @Test
    fun contextsLeaveOutNullFields() {
        assertEquals("Pixel", Device("Pixel").toJSONObject().getString("model"))
        assertEquals("active", EngagementState(EngagementType.active).toJSONObject().getString("engagementType"))

        val version = GameAppVersion("1.4.0", null).toJSONObject()
        assertEquals("game.mobile.GameAppVersion", version.getString("type"))
        assertEquals("1.4.0", version.getString("appVersion"))
        // A null buildVersion leaves the key out entirely instead of writing a JSON null, so has()
        // is false.
        assertFalse(version.has("buildVersion"))
    }

    @Test
    fun sampleArgsNestDataAsDebugText() {
        // Only a few positional arguments are set; the last one, a JSONObject, is the data the
        // assertions look for under debug.
        val args = SampleEventArgs(null, null, "ok", null, true, null, AppView.login, null, JSONObject().put("n", 1))
        val json = args.toJSONObject()
        assertEquals("login", json.getString("navigationLevel"))
        assertEquals(true, json.getBoolean("cached"))
        // debug holds a string rather than an object, so it is parsed again to reach data.n.
        assertEquals(1, JSONObject(json.getString("debug")).getJSONObject("data").getInt("n"))
    }
}
