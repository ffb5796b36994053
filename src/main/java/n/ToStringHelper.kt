package n

object ToStringHelper {
    /** Appends [value] and [end] to [sb] and returns the whole. */
    @JvmStatic
    fun appendValue(sb: StringBuilder, value: Int, end: Char): String = sb.append(value).append(end).toString()
}
