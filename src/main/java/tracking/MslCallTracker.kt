package tracking

import encoding.EncodingFormat
import keys.CryptoConfig

/** Choices of a client's calls: the format its messages are written in. */
object MslCallTracker {
    @JvmStatic
    fun create(config: CryptoConfig): EncodingFormat = EncodingFormat.JSON

    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}
