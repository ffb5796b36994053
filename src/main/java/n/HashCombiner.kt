package n

object HashCombiner {
    /** Adds [value]'s hash to [hash] and multiplies by [multiplier], the next step of a data class hash. */
    @JvmStatic
    fun combine(value: Int, hash: Int, multiplier: Int): Int = (hash + value.hashCode()) * multiplier
}
