package app.sync

/** A server message, parsed and ready to run. */
interface Command {
    val name: String
    fun execute()
}
