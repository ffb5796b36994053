/*
 * Checks how PushPayload wraps its JSON, how JsonPayload equality treats key order and nested
 * keys, and how LocalPushInfo parses its duration and payload.
 */
package app.pushpayload

import app.flow.JsonPayload
import app.localpush.LocalPushInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushPayloadTest {
    @Test
    fun pushPayloadIsWrappedWhole() {
        val payload = PushPayload("""{"guid":"g1","ttl":30}""")
        val wrapped = JSONObject(payload.toString())

        // The wrapper's key is not named here: the test takes the first key and expects the
        // original object, unchanged, beneath it.
        val inner = wrapped.getJSONObject(wrapped.keys().next())
        assertEquals("g1", inner.getString("guid"))
        assertEquals(30, inner.getInt("ttl"))
        assertNull(PushPayload("").json)
    }

    /** A subscription's payload is told from another by the keys of its nested values too, not by its order. */
    @Test
    fun subscriptionPayloadsDifferByTheKeysOfTheirNestedValues() {
        fun payload(json: String) = JsonPayload(JSONObject(json))
        assertEquals(payload("""{"a":{"x":1},"b":2}"""), payload("""{"b":2,"a":{"x":1}}"""))
        assertNotEquals(payload("""{"a":{"x":1}}"""), payload("""{"b":{"x":1}}"""))
        assertNotEquals(payload("""{"a":[1]}"""), payload("""{"b":[1]}"""))
    }

    @Test
    fun localPushReadsDurationAndPayloadInEitherForm() {
        val asObject = LocalPushInfo("""{"duration":5000,"payload":{"title":"t"}}""")
        assertEquals(5000L, asObject.durationMs)
        assertEquals("t", asObject.payloadJson.getString("title"))

        val asString = LocalPushInfo("""{"payload":"{\"title\":\"s\"}"}""")
        // The payload may also come as a string of JSON, which is parsed in turn; with no duration
        // key, the duration is 0.
        assertEquals(0L, asString.durationMs)
        assertEquals("s", asString.payloadJson.getString("title"))

        val broken = LocalPushInfo("""{"duration":7,"payload":"not json"}""")
        // An unparseable payload string leaves payloadJson null, but the duration is still read.
        assertEquals(7L, broken.durationMs)
        assertNull(broken.payloadJson)
    }
}
