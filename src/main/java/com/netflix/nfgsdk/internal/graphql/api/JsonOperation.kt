package com.netflix.nfgsdk.internal.graphql.api

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.json.writeAny
import com.google.gson.Gson

/**
 * A GraphQL operation written by hand: its [document], the [variables] it sends, and its data read from
 * the reply into [dataClass] (fields the reply lacks stay null).
 */
abstract class JsonOperation<D : Operation.Data>(
    private val name: String,
    private val document: String,
    private val dataClass: Class<D>,
) : Operation<D> {
    abstract val variables: Map<String, Any?>

    override fun id(): String = name

    override fun name(): String = name

    override fun document(): String = document

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        for ((key, value) in variables) {
            writer.name(key)
            writer.writeAny(value)
        }
    }

    override fun adapter(): Adapter<D> = object : Adapter<D> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): D {
            return gson.fromJson(gson.toJsonTree(AnyAdapter.fromJson(reader, customScalarAdapters)), dataClass)
        }

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: D) {
            writer.writeAny(gson.fromJson(gson.toJson(value), Map::class.java))
        }
    }

    override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder(name).build()).build()

    companion object {
        private val gson = Gson()
    }
}
