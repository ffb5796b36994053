package app.flow

/**
 * Formats a value of a canonical JSON map: maps by their canonical string,
 * lists sorted and joined element by element, anything else by its string form.
 */
internal class ValueFormatter(private val payload: JsonPayload) : (Any?) -> String {
    override fun invoke(item: Any?): String {
        return when (item) {
            is Map<*, *> -> {
                payload.toCanonicalString(item as Map<String, *>)
            }

            is List<*> -> {
                val sorted = item.sortedWith(ValueComparator())
                sorted.joinToString(separator, transform = ValueFormatter(payload))
            }

            else -> item.toString()
        }
    }

    companion object {
        lateinit var signatureName: String
        lateinit var nullMessage: String
        lateinit var separator: String
        lateinit var receiverName: String

        init {
            initStrings()
        }

        fun initStrings(
            repeat: Boolean = false,
        ) {
            if (repeat) {
                initStrings(false)
            }

            nullMessage = decrypt("")
            receiverName = decrypt("")
            signatureName = decrypt("")
            separator = decrypt("")
        }
    }
}
