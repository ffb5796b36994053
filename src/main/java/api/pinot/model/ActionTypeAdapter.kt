/*
 * Converts a JSON object holding one "type" string into an ActionTypeHolder through
 * ActionType.safeValueOf, and writes the enum's value back under the same key.
 */
package api.pinot.model

import com.apollographql.apollo3.api.Adapter

import types.ActionType

/**
 * Accepts: [ActionTypeHolder]
 * Emits: [ActionTypeHolder]
 */
object ActionTypeAdapter : Adapter<ActionTypeHolder> {
    private val KEYS = listOf("type")

    override fun fromJson(reader: com.apollographql.apollo3.api.json.JsonReader, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters): ActionTypeHolder {
        var type: ActionType? = null

        loop@ while (true) {
            when (reader.selectName(KEYS)) {
                // nextString()!! throws if the value is JSON null, so a present "type" must be a
                // string.
                0 -> type = ActionType.safeValueOf(reader.nextString()!!)
                else -> break@loop
            }
        }

        // Throws when no "type" key was read, so the field is required.
        return ActionTypeHolder(type!!)
    }

    override fun toJson(writer: com.apollographql.apollo3.api.json.JsonWriter, customScalarAdapters: com.apollographql.apollo3.api.CustomScalarAdapters, value: ActionTypeHolder) {
        writer.name("type")
        value.type.let { writer.value(it.value) }
    }
}
