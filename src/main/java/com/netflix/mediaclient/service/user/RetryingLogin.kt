/*
 * Holds a login owner and its parameters; invoke reruns login with them, passing true as the
 * second argument.
 */
package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.android.app.Status

class RetryingLogin internal constructor(
    private val owner: LoginManager,
    private val params: LoginParams
) {
    suspend fun invoke(): Status {
        return owner.login(params, true)
    }
}
