/*
 * Gives a JSON object equality by content. The constructor turns the JSON tree into nested maps
 * and lists and renders it as one canonical string with sorted keys, which equals, hashCode and
 * toString all use. Rendering goes through EntryFormatter and ValueFormatter, which call back into
 * toCanonicalString for nested maps.
 */
package app.flow

import org.json.JSONArray
import org.json.JSONObject
import subscription.Payload

/**
 * Wraps a JSONObject and provides a canonical string representation
 * for equality and hashing. Recursively converts the JSON tree to a
 * map form with sorted keys; JSON nulls become null.
 */
internal class JsonPayload(val json: JSONObject) : Payload {
    /**
     * Computed once at construction, so later changes to json are not reflected in equality or
     * hashing.
     */
    val canonical = toCanonicalString(jsonToMap(this.json))

    fun toCanonicalString(
        map: Map<String, *>,
    ): String {
        // Sorting keys makes input order irrelevant: {"b":1,"a":{"d":2,"c":3}} renders entry a
        // first, its value being the canonical string of c=3 then d=2, followed by b=1.
        val sorted = map.toSortedMap()
        val set = sorted.entries
        return set.joinToString(separator) { EntryFormatter(this).formatEntry(it) }
    }

    override fun equals(
        other: Any?,
    ): Boolean {
        if (this === other) return true
        if (other?.javaClass != JsonPayload::class.java) return false
        other as JsonPayload
        return canonical == other.canonical
    }

    override fun hashCode(): Int {
        return canonical.hashCode()
    }

    override fun toString(): String {
        return buildString {
            append(stringPrefix)
            append(canonical)
            append(')')
        }
    }

    companion object {
        lateinit var equalsNullMessage: String
        lateinit var entrySetNullMessage: String
        lateinit var separator: String
        lateinit var jsonNullMessage: String
        lateinit var stringPrefix: String
        lateinit var keysNullMessage: String

        init {
            initStrings()
        }

        fun initStrings(
            repeat: Boolean = false,
        ) {
            if (repeat) {
                initStrings(false)
            }

            keysNullMessage = decrypt("")
            entrySetNullMessage = decrypt("")
            jsonNullMessage = decrypt("")
            equalsNullMessage = decrypt("")
            stringPrefix = decrypt("")
            separator = decrypt("")
        }

        fun jsonToMap(obj: JSONObject): Map<String, Any?> {
            return obj.keys().asSequence().associateWith { key ->
                val value = obj.get(key)
                when (value) {
                    is JSONObject -> jsonToMap(value)
                    is JSONArray -> {
                        // Array elements sit under their index strings in a temporary JSONObject,
                        // so one recursion converts nested objects, arrays and JSON nulls; its
                        // values then become the list.
                        val list = (0 until value.length()).associate { idx ->
                            idx.toString() to value.get(idx)
                        }
                        jsonToMap(JSONObject(list)).values.toList()
                    }

                    JSONObject.NULL -> null
                    else -> value
                }
            }
        }
    }
}
