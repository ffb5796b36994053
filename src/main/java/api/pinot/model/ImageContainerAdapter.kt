/*
 * Reads and writes ImageContainer, whose single optional ImageData sits under the JSON key "image"
 * and is parsed by ImageDataAdapter.
 */
package api.pinot.model

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Accepts: [ImageContainer]
 * Emits: [ImageContainer]
 */
object ImageContainerAdapter : Adapter<ImageContainer> {
    private val KEYS = listOf("image")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): ImageContainer {
        var image: ImageData? = null

        loop@ while (true) {
            when (reader.selectName(KEYS)) {
                // obj() passes the nested object to ImageDataAdapter; nullable() turns a JSON null
                // into a null image, and an absent key also leaves it null.
                0 -> image = ImageDataAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        return ImageContainer(image)
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: ImageContainer) {
        // The "image" name is written even when the value is null.
        writer.name("image")
        ImageDataAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.image)
    }
}
