package com.netflix.mediaclient.service.msg

import com.netflix.mediaclient.android.app.Status

/** Told whether the game session is live. */
interface StatusListener {
    fun onSuccess()

    fun onError(status: Status)
}
