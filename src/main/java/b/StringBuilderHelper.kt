package b

/** Ends a data class's text form: appends [value] and [end], and returns the text. */
object StringBuilderHelper {
    @JvmStatic
    fun appendAndClose(builder: StringBuilder, value: Any?, end: Char): String = builder.append(value).append(end).toString()
}
