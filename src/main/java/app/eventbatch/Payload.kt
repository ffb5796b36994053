/*
 * Serializable record pairing a string key with arbitrary JSON data and an optional timestamp that
 * defaults to null.
 */
package app.eventbatch

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class Payload(
	val key: String,
	val data: JsonElement,
	val timestamp: Long? = null
) {
	companion object
}
