package codec

/** The encoder the message layer uses. */
object EncoderRegistry {
    @JvmField
    var encoder: Any? = null

    @JvmStatic
    fun setEncoder(value: DefaultEncoder) {
        encoder = value
    }
}
