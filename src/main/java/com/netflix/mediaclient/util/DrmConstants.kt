package com.netflix.mediaclient.util

import java.util.UUID

/** The DRM scheme the SDK uses: Widevine. */
object DrmConstants {
    @JvmField
    val schemeUuid: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
}
