/*
 * Defines a Throwable for DRM errors, with message-only and message-plus-cause constructors; its
 * companion decodes two label strings through DrmRetryGate.decode when first accessed.
 */
package drm

/**
 * An exception raised for DRM errors.
 */
class DrmException : Throwable {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)

    companion object {
        private lateinit var causeLabel: String
        private lateinit var messageLabel: String

        private const val STR_CAUSE_LABEL = ""
        private const val STR_MESSAGE_LABEL = ""

        @JvmStatic
        fun initStrings(reinit: Boolean) {
            // Passing true decodes both labels twice, first through the false path.
            if (reinit) initStrings(false)
            causeLabel = DrmRetryGate.decode(STR_CAUSE_LABEL)
            messageLabel = DrmRetryGate.decode(STR_MESSAGE_LABEL)
        }

        init {
            initStrings(false)
        }
    }
}
