package o2

/** A service known by its name. */
open class NamedService(val name: String)
