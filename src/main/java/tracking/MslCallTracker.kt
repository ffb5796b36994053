package tracking

import app.msl.MslExchange
import encoding.EncodingFormat
import keys.CryptoConfig

/** Choices of a client's calls: the format its messages are written in. */
object MslCallTracker {
    @JvmStatic
    fun create(config: CryptoConfig): EncodingFormat = EncodingFormat.JSON

    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** Drops what a finished exchange holds. */
    @JvmStatic
    fun release(exchange: MslExchange) {
        exchange.call = null
        exchange.request = null
    }
}
