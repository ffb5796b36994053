package com.netflix.mediaclient.util

import android.os.Bundle
import com.netflix.mediaclient.StatusCode
import app.status.BaseStatus
import app.status.ErrorStatus
import app.status.StatusCodes

/**
 * Bundle keys used to read status info.
 */
private val BundleStatusUtils_Keys = object {
    val statusCode = StringDecoder.decode("")
    val flag = StringDecoder.decode("")
    val message = StringDecoder.decode("")
}

/**
 * Creates a BaseStatus from a Bundle.
 *
 * Reads the status code (Int), a flag (Boolean) and a message (String).
 *
 * If status code is not found or invalid, returns StatusCodes.UNKNOWN.
 */
fun Bundle.getStatusFromBundle(defaultCode: Int): BaseStatus {
    val statusCode = getInt(BundleStatusUtils_Keys.statusCode, defaultCode)
    val code = StatusCode.entries.find { it.value == statusCode }

    return if (code != null) {
        ErrorStatus(code).apply {
            hasMessage = getBoolean(BundleStatusUtils_Keys.flag, false)
            message = getString(BundleStatusUtils_Keys.message)
        }
    } else {
        StatusCodes.UNKNOWN
    }
}
