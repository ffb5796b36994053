package com.netflix.mediaclient.util

import java.util.UUID

/** One random id for this run of the app. */
object UuidHolder {
    @JvmField
    val uuid: UUID = UUID.randomUUID()
}
