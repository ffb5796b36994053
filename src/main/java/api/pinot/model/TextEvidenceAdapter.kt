/*
 * Maps a JSON object with optional "text" and "evidenceKey" strings to EvidenceText and back;
 * neither field is required.
 */
package api.pinot.model

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter

/**
 * Accepts: [EvidenceText]
 * Emits: [EvidenceText]
 */
object TextEvidenceAdapter : Adapter<EvidenceText> {
    private val KEYS = listOf("text", "evidenceKey")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): EvidenceText {
        var text: String? = null
        var evidenceKey: String? = null

        // Index 0 stores text and 1 stores evidenceKey, in whatever order the keys arrive; a
        // repeated key keeps the last value and any other result ends the loop.
        loop@ while (true) {
            when (reader.selectName(KEYS)) {
                0 -> text = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> evidenceKey = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // For input {"text":"hi"} this returns EvidenceText("hi", null).
        return EvidenceText(text, evidenceKey)
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: EvidenceText) {
        // Both names are always written, text first, with JSON null for any missing value.
        writer.name("text")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.text)
        writer.name("evidenceKey")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.evidenceKey)
    }
}
