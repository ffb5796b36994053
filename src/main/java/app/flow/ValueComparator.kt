package app.flow

/** Orders the values of a JSON list by their string form, so equal lists print alike. */
class ValueComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = a.toString().compareTo(b.toString())
}
