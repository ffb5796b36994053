/*
 * Builds kotlinx.serialization Json instances that always encode default values and leave null
 * properties out. createJson picks between a compact single-line configuration and a
 * pretty-printed one that uses the caller's indent.
 */
package app.eventbatch

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Shared JSON configuration helpers.
 */
internal object JsonFactory {
    fun configureJson(builder: JsonBuilder) {
        with(builder) {
            encodeDefaults = true
            prettyPrint = false
            explicitNulls = false
        }
    }

    fun configurePretty(pretty: Boolean, indent: String, builder: JsonBuilder) {
        with(builder) {
            encodeDefaults = true
            prettyPrint = pretty
            prettyPrintIndent = indent
            explicitNulls = false
        }
    }

    fun createJson(indent: String, pretty: Boolean): Json {
        // The indent only takes effect in the pretty branch; when pretty is false the indent
        // argument is ignored.
        return if (pretty) {
            Json {
                configurePretty(pretty, indent, this)
            }
        } else {
            Json {
                configureJson(this)
            }
        }
    }
}
