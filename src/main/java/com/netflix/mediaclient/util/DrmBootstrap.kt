package com.netflix.mediaclient.util

import android.media.MediaDrm

/** Checks once whether the device registers the Widevine scheme; the DRM setup starts from it. */
object DrmBootstrap {
    @JvmStatic
    var widevineRegistered: Boolean = false
        private set

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (!widevineRegistered) widevineRegistered = MediaDrm.isCryptoSchemeSupported(DrmConstants.schemeUuid)
    }
}
