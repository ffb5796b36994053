/*
 * Reads and writes Artwork, whose only field is an Image stored under the JSON key "artwork", and
 * hands the nested object to ImageAdapter.
 */
package api.pinot.model

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Accepts: [Artwork]
 * Emits: [Artwork]
 */
object ArtworkAdapter : Adapter<Artwork> {
    private val KEYS = listOf("artwork")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): Artwork {
        var image: Image? = null

        loop@ while (true) {
            when (reader.selectName(KEYS)) {
                // obj() reads the nested object through ImageAdapter and nullable() turns a JSON
                // null into a null image; an absent key also leaves it null.
                0 -> image = ImageAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        return Artwork(image)
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: Artwork) {
        writer.name("artwork")
        // Writes JSON null when value.image is null, so the "artwork" key is always emitted.
        ImageAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.image)
    }
}
