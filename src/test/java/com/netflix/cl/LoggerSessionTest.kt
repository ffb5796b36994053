/*
 * Runs the Logger's session lifecycle end to end. A session is started for a profile, one event is
 * logged inside it, and the session is ended. The queued events are then flushed to an EventSender
 * and read back as JSON. Because Logger is global, the test first drains whatever an earlier test
 * left queued. It clears the sender after each test, so later tests start without one.
 */
package com.netflix.cl

import com.netflix.cl.model.context.WifiConnection
import com.netflix.cl.model.envelope.LoggingEnvelope
import com.netflix.cl.model.event.discrete.game.GameplayStart
import com.netflix.cl.model.event.session.ProfileGuid
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggerSessionTest {
    /**
     * Collects every envelope the sender receives, so its size shows how many flushes actually
     * delivered something.
     */
    private val sent = ArrayList<LoggingEnvelope>()

    @After
    fun tearDown() {
        Logger.eventSender = null
    }

    @Test
    fun sessionStartEndAndFlushReachTheSenderOnce() {
        // a session another test's sign-in left open ends when a new one starts; its events are dropped here
        Logger.endSession(Logger.startSession(ProfileGuid("")))
        // A no-op sender takes what was already queued, and is then removed again so the events
        // logged below stay queued until the collecting sender is set.
        Logger.eventSender = EventSender { }
        Logger.flush()
        Logger.eventSender = null
        Logger.addContext(WifiConnection())
        val id = Logger.startSession(ProfileGuid("profile-1"))
        Logger.logEvent(GameplayStart("game-session-1"))
        assertTrue(Logger.endSession(id))
        // Ending the same id again returns false, so an ended session cannot be ended twice.
        assertFalse(Logger.endSession(id))

        Logger.eventSender = EventSender { sent.add(it) }
        Logger.flush()
        // The second flush finds nothing left to send, which is why exactly one envelope is
        // expected.
        Logger.flush()

        assertEquals(1, sent.size)
        // There are three events in order: the session start, GameplayStart, and the session end,
        // matching the indexes read below.
        assertEquals(3, sent[0].numberOfEvents)
        val events = sent[0].toJSONObject().getJSONArray("events")
        assertEquals("started", events.getJSONObject(0).getString("sessionState"))
        assertEquals("profile-1", events.getJSONObject(0).getString("profileGuid"))
        assertEquals("game.GameplayStart", events.getJSONObject(1).getString("type"))
        assertEquals(id, events.getJSONObject(2).getLong("sessionId"))
        assertEquals("ended", events.getJSONObject(2).getString("sessionState"))
        // The Wifi context was added before the session began, yet it still shows up on the logged
        // event.
        val contexts = events.getJSONObject(1).getJSONArray("contexts")
        assertTrue((0 until contexts.length()).any { contexts.getJSONObject(it).getString("type") == "WifiConnection" })
    }
}
