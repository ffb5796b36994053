/*
 * Maps a JSON object with optional "key" and "url" strings to an Image and back.
 */
package api.pinot.model

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter

/**
 * Accepts: [Image]
 * Emits: [Image]
 */
object ImageAdapter : Adapter<Image> {
    private val KEYS = listOf("key", "url")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): Image {
        var key: String? = null
        var url: String? = null

        // Keys may arrive in any order; each match stores its string, a repeated key overwrites
        // the earlier value, and any result other than 0 or 1 ends the loop.
        loop@ while (true) {
            when (reader.selectName(KEYS)) {
                0 -> key = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // Missing keys leave their fields null instead of failing.
        return Image(key, url)
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: Image) {
        // Both names are always written, key first and then url, with JSON null for a null field.
        writer.name("key")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.key)
        writer.name("url")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
    }
}
