/*
 * Holds the single process-wide platform and helpers around it. These are a string decoder used
 * for log and error text, creation and lookup of the platform, and listener registration for
 * single agents. waitForAgent turns that listener call into a suspend call, and gamePlaySessionId
 * reads the session id through the registry's profile gateway. Creation and listener registration
 * share the object's lock.
 */
package com.netflix.mediaclient.service

import app.gamesession.ProfileAgent
import gamesession.ProfileGateway
import com.netflix.mediaclient.Log
import com.netflix.nfgsdk.internal.PlatformClientContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

object NetflixPlatformProvider {

    @JvmField
    var charTable: CharArray? = null
    private var platform: NetflixPlatformImpl? = null

    // Decodes an obfuscated string by XOR with a lazily generated key table
    @JvmStatic
    fun decodeString(encoded: String): String {
        // The table is built on first use and then reused; because of the % 63, every entry stays
        // within 0..62.
        if (charTable == null) {
            val table = CharArray(32767)
            charTable = table
            var key = 3
            for (index in 0 until 32767) {
                key = (key + (key xor index) + 115) % 63
                table[index] = key.toChar()
            }
        }
        val table = charTable!!
        val result = CharArray(encoded.length)
        val chars = encoded.toCharArray()
        // result starts zeroed, so each output char is the input char XORed with the table entry
        // at the same position. Input longer than 32767 chars throws
        // ArrayIndexOutOfBoundsException.
        for (index in 0 until encoded.length) {
            result[index] = (result[index].code + (chars[index].code xor table[index].code)).toChar()
        }
        return String(result)
    }

    /**
     * Always builds a new platform and replaces the stored one, even if one already exists.
     */
    @Synchronized
    fun createPlatform(
        context: PlatformClientContext
    ): NetflixPlatformImpl =
        NetflixPlatformFactory.createNetflixPlatform(
            context
        ).also {
            platform = it
        }
    fun getNetflixPlatform(): NetflixPlatformImpl? = platform
    /**
     * Returns the stored platform or creates one under the same lock as createPlatform, so
     * concurrent callers get the same instance.
     */
    @Synchronized
    fun getOrCreateNetflixPlatform(
        clientContext: PlatformClientContext
    ): NetflixPlatform =
        platform ?: createPlatform(
            clientContext
        )
    /**
     * With no platform, the listener fails at once. An agent class missing from the registry
     * throws IllegalStateException with the class name appended.
     */
    @Synchronized
    fun <T : Agent> registerAgentReadyListener(
        agentClass: Class<T>,
        listener: AgentReadyListener
    ) {
        val currentPlatform = platform
        if (currentPlatform == null) {
            listener.onFailed()
            return
        }

        val agent = currentPlatform.agentRegistry.getAgent(
            agentClass
        ) ?: throw IllegalStateException(
            decodeString("") + agentClass.simpleName
        )

        val message = StringBuilder(
            decodeString("")
        ).append(listener).append(
            decodeString("")
        ).append(agent.agentName).toString()

        Log.debug(
            decodeString(""),
            message
        )

        agent.addListener(listener)
    }


    /**
     * Suspends until the listener fires, then resumes with the agent when it is ready, or with
     * null on failure or when no platform exists.
     */
    suspend fun <T : Agent> waitForAgent(
        agentClass: Class<T>
    ): T? = suspendCancellableCoroutine { cont ->
        registerAgentReadyListener(
            agentClass,
            ContinuationReadyListener(cont)
        )
    }

    class ContinuationReadyListener<T : Agent>(
        private val continuation: CancellableContinuation<T?>
    ) : AgentReadyListener {

        override fun onReady(agent: Agent) {
            // T is erased at runtime, so this cast cannot reject a wrong type; a mismatch shows up
            // only where the caller uses the result.
            val typed = agent as? T
            continuation.resumeWith(
                Result.success(typed)
            )
        }

        override fun onFailed() {
            continuation.resumeWith(
                Result.success(null)
            )
        }
    }

    /**
     * Null when no platform exists or the registry has no profile gateway. The gateway is cast to
     * ProfileAgent, which throws if it is another kind of gateway.
     */
    val gamePlaySessionId: String?
        get() {
            val currentPlatform = platform
            val registry = currentPlatform?.agentRegistry
            val gateway = if (
                currentPlatform != null && registry != null
            ) {
                registry.getAgent(
                    ProfileGateway::class.java
                )
            } else null
            return gateway?.let { (it as ProfileAgent).sessionId() }
        }

}
