package component

import impl.SdkComponentImpl

/** The SDK screens' shared services, one per process. */
interface SdkComponent {
    companion object {
        @JvmStatic
        fun getInstance(): SdkComponent? = SdkComponentImpl.instance
    }
}
