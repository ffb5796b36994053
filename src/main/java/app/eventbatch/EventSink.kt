package app.eventbatch

/** Takes the server's text messages of the live channel. */
interface EventSink {
    fun canSend(): Boolean
    fun dispatch(rawJson: String): Boolean
}
