package app.drm.widevine

/** The device's ids as the DRM setup found them: the ESN, and the device-id token of the shared store. */
class DrmInfo(@JvmField val esn: String?, @JvmField val tokenId: String?)
