/*
 * Turns one entry of a sorted canonical map into text for JsonPayload.toCanonicalString, recursing
 * back into the payload for nested maps and into ValueFormatter for list elements. The companion's
 * strings, including the list separator, are assigned when the companion is first loaded, before
 * formatEntry can read them.
 */
package app.flow

/**
 * Formats a map entry for the canonical string of a JSON payload: map and
 * list values by their contents, other entries by their own string form.
 */
internal class EntryFormatter(private val payload: JsonPayload) :
    (Map.Entry<String, *>) -> String {
    /**
     * Delegates to formatEntry so an instance can be passed wherever a function from entry to
     * String is expected.
     */
    override fun invoke(entry: Map.Entry<String, *>): String {
        return formatEntry(entry)
    }

    fun formatEntry(entry: Map.Entry<String, *>): String {
        val value = entry.value
        return when (value) {
            is Map<*, *> -> {
                entry.key + '=' + payload.toCanonicalString(value as Map<String, *>)
            }

            is List<*> -> {
                // Lists are sorted with ValueComparator first, so element order in the source
                // array does not change the result.
                val sorted = value.sortedWith(ValueComparator())
                entry.key + '=' + sorted.joinToString(separator, transform = ValueFormatter(payload))
            }

            else -> entry.toString()
        }
    }

    companion object {
        lateinit var mapNullMessage: String
        lateinit var entryNullMessage: String
        lateinit var separator: String
        lateinit var entrySignature: String
        lateinit var listNullMessage: String
        lateinit var entryMethodName: String

        init {
            initStrings()
        }

        fun initStrings(
            repeat: Boolean = false,
        ) {
            if (repeat) {
                initStrings(false)
            }

            separator = decrypt("")
            entryNullMessage = decrypt("")
            entryMethodName = decrypt("")
            listNullMessage = decrypt("")
            mapNullMessage = decrypt("")
            entrySignature = decrypt("")
        }
    }
}
