package app.drm.msl

import android.content.Context
import app.drm.widevine.DrmSetupAgent
import app.platform.AgentBase
import keys.CryptoConfig
import keys.KeyStates

/**
 * The settings of a message-security client: the DRM setup agent it is bound to (its context and device
 * id), the device keys it uses (prepare() reads them) and the ids seen for each key type.
 */
class MslCoreConfig(@JvmField val widevineSetup: DrmSetupAgent) : CryptoConfig {
    private val keyIds = HashMap<String, String>()
    private var keyStates: KeyStates? = null

    @JvmField
    val keyStateSource = this

    fun getContext(): Context = (widevineSetup as AgentBase).context

    fun prepare() {
        keyStates = KeyStates(MslAuthConstants.primaryKeyParams, MslAuthConstants.secondaryKeyParams)
    }

    fun getKeyStates(): KeyStates = keyStates ?: throw IllegalStateException("key states not prepared")

    override fun getKeyIds(): MutableMap<String, String> = keyIds
}
