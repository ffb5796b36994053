package com.netflix.mediaclient.service.msg

import app.status.BaseStatus

/** Told whether the game session was registered. */
interface SessionListener {
    fun onSuccess()

    fun onError(status: BaseStatus)
}
