package com.netflix.mediaclient.util

import app.crypto.BaseError

/** Whether a message-security error is the one with the number. */
object ErrorMatcher {
    @JvmStatic
    fun matches(error: BaseError?, value: Int): Boolean = error != null && error.value == value
}
