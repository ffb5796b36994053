package com.netflix.mediaclient.service.user

import kotlinx.coroutines.CoroutineScope

// Wraps a plain suspend block so it can be started as a coroutine body.
internal fun scopedBlock(block: suspend () -> Unit): suspend CoroutineScope.() -> Unit = {
    block()
}
