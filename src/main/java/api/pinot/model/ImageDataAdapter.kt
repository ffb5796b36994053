/*
 * Reads and writes ImageData as a JSON object with a single optional url field through Apollo's
 * adapter interface.
 */
package api.pinot.model

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter

/**
 * Accepts: [ImageData]
 * Emits: [ImageData]
 */
object ImageDataAdapter : Adapter<ImageData> {
    private val KEYS = listOf("url")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): ImageData {
        var url: String? = null

        loop@ while (true) {
            // selectName gives 0 for url, and any other result ends the loop, so url stays null
            // when the field is absent.
            when (reader.selectName(KEYS)) {
                0 -> url = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        return ImageData(url)
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: ImageData) {
        // url is always written, as JSON null when the value has none.
        writer.name("url")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.url)
    }
}
