package schema

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import org.json.JSONObject

/**
 * A GraphQL operation of the account side: its variables are plain values (absent optionals are left
 * out) and the `data` object of the reply is read by [parse].
 */
abstract class JsonOperation<D : Operation.Data>(
    private val name: String,
    private val document: String,
    private val variables: Map<String, Any?>,
) : Operation<D> {

    abstract fun parse(data: JSONObject): D

    override fun document() = document

    override fun name() = name

    override fun id() = name

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        variables.forEach { (key, value) ->
            if (value !is Optional.Absent) {
                writer.name(key)
                NullableAnyAdapter.toJson(writer, customScalarAdapters, plain(value))
            }
        }
    }

    override fun adapter(): Adapter<D> = object : Adapter<D> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): D =
            parse(JSONObject(AnyAdapter.fromJson(reader, customScalarAdapters) as Map<*, *>))

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: D) =
            throw UnsupportedOperationException(name)
    }

    override fun rootField(): CompiledField = CompiledField.Builder("data", ObjectType.Builder(name).build()).build()

    private fun plain(value: Any?): Any? = when (value) {
        is Optional.Present<*> -> plain(value.value)
        is Map<*, *> -> value.filterValues { it !is Optional.Absent }.mapValues { plain(it.value) }
        else -> value
    }
}

abstract class JsonQuery<D : Query.Data>(name: String, document: String, variables: Map<String, Any?> = emptyMap()) :
    JsonOperation<D>(name, document, variables), Query<D>

abstract class JsonMutation<D : Mutation.Data>(name: String, document: String, variables: Map<String, Any?> = emptyMap()) :
    JsonOperation<D>(name, document, variables), Mutation<D>

/** The string at [name], or null when it is missing or JSON null. */
fun JSONObject.str(name: String): String? = if (isNull(name)) null else optString(name)

/** The __typename of a union member: schema types name theirs with [type]. */
fun typeOf(name: String): ObjectType = ObjectType.Builder(name).build()
