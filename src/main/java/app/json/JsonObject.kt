/*
 * Wraps an org.json object in a read-only map built once, at construction. Nested objects become
 * JsonObject, arrays become lists and JSON null becomes null. The typed getters read that map.
 */
package app.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * A parsed JSON object with typed reads; nested objects are JsonObjects too.
 */
class JsonObject(source: JSONObject) {
    /**
     * Built eagerly, so the whole tree is converted when the object is made.
     */
    @JvmField
    val map: Map<String, Any?> = source.keys().asSequence().associateWith { convert(source.get(it)) }

    /**
     * Each getter throws IllegalArgumentException when the key is missing or holds another type.
     */
    fun getJsonObject(key: String): JsonObject = map[key] as? JsonObject ?: throw IllegalArgumentException("no object at $key")

    /**
     * Converts any Number, so getInt truncates: 2.9 becomes 2.
     */
    fun getInt(key: String): Int = (map[key] as? Number ?: throw IllegalArgumentException("no number at $key")).toInt()

    fun getLong(key: String): Long = (map[key] as? Number ?: throw IllegalArgumentException("no number at $key")).toLong()

    fun getString(key: String): String = map[key] as? String ?: throw IllegalArgumentException("no text at $key")

    /**
     * Returns the fallback also when the value is null or is not text.
     */
    fun optString(key: String, fallback: String?): String? = map[key] as? String ?: fallback

    override fun toString(): String = map.toString()

    private companion object {
        fun convert(value: Any?): Any? = when (value) {
            is JSONObject -> JsonObject(value)
            is JSONArray -> (0 until value.length()).map { convert(value.get(it)) }
            // Matched by equality against the JSONObject.NULL sentinel.
            JSONObject.NULL -> null
            else -> value
        }
    }
}
