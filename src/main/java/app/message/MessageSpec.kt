package app.message

import app.exchange.InboundHeader
import app.state.RequestState
import envelope.AbstractEnvelopeBuilder
import model.Encodable
import java.io.IOException
import java.io.InputStream

/**
 * What a message-security request is made of: the user it is sent for ([getUrl]), its payload
 * ([writeBody]), its keys and its flags.
 */
interface MessageSpec {
    fun getUrl(): String?

    /** The user's credentials for the message, if it is sent with them. */
    fun lookup(userEntityName: UserEntity?, compressed: Boolean, mslPreviousRead: Boolean): AbstractEnvelopeBuilder?

    fun readBody(mslHeader: InboundHeader, input: InputStream)

    @Throws(IOException::class)
    fun writeBody(out: MessageOutput)

    fun observe(observer: MessageObserver, stateModified: Boolean)

    fun isFollowRedirects(): Boolean

    fun isSecure(): Boolean

    fun getCacheEntries(): Set<*>

    fun getName(): String?

    fun getBody(): Encodable?

    fun isCached(): Boolean

    fun isNotCached(): Boolean

    fun isOnline(): Boolean

    fun isEnabled(): Boolean

    fun getState(): RequestState?

    fun getHeaders(): Map<*, *>
}
