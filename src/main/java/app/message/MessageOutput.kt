package app.message

/** Where a message's payload is written. */
interface MessageOutput {
    fun write(data: ByteArray, offset: Int, length: Int)

    fun close()
}
