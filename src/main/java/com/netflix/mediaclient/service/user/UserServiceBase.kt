/*
 * Reads the account manager, SSO token refresher, package name and application context from the
 * UserAgentImpl once, at construction, so that subclasses share them.
 */
package com.netflix.mediaclient.service.user

import android.content.Context
import android.os.Handler
import app.drm.msl.DataAgent

abstract class UserServiceBase(
    handler: Handler,
    val userAgent: UserAgentImpl,
    val dataAgent: DataAgent
) {
    val accountManager: UserAccountManager = userAgent.getStateHolder()
    val ssoTokenRefresher: SsoTokenRefresher = userAgent.ssoTokenRefresher
    val packageName: String = accountManager.getPackageName()
    val appContext: Context = userAgent.appContext
}
