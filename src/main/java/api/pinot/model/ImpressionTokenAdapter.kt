/*
 * Converts between a JSON object holding one optional "impressionToken" string and an
 * ImpressionToken.
 */
package api.pinot.model

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter

/**
 * Accepts: [ImpressionToken]
 * Emits: [ImpressionToken]
 */
object ImpressionTokenAdapter : Adapter<ImpressionToken> {
    private val KEYS = listOf("impressionToken")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): ImpressionToken {
        var impressionToken: String? = null

        // Reading stops once selectName returns anything but 0; a repeated key overwrites the
        // earlier value and an absent key leaves the token null.
        loop@ while (true) {
            when (reader.selectName(KEYS)) {
                0 -> impressionToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        return ImpressionToken(impressionToken)
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: ImpressionToken) {
        // The name is always written, with JSON null for a null token, so the output carries the
        // key the reader expects.
        writer.name("impressionToken")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.impressionToken)
    }
}
