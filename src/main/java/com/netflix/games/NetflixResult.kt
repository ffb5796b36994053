package com.netflix.games

import com.netflix.mediaclient.android.app.Status

/**
 * What an SDK call returns to the game: a value on success, else the failure's status.
 */
class NetflixResult<out T> private constructor(val value: T?, val error: Status?) {
    val isSuccess: Boolean
        get() = error == null

    companion object {
        @JvmStatic
        fun <T> success(value: T): NetflixResult<T> = NetflixResult(value, null)

        @JvmStatic
        fun <T> failure(error: Status): NetflixResult<T> = NetflixResult(null, error)
    }
}
