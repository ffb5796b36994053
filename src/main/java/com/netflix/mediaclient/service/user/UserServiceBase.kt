package com.netflix.mediaclient.service.user

import android.content.Context
import android.os.Handler
import app.drm.msl.DataAgent

abstract class UserServiceBase(
    handler: Handler,
    val serviceManager: UserAgentImpl,
    val profileStorage: DataAgent
) {
    val profileState: UserAccountManager = serviceManager.getStateHolder()
    val ssoTokenRefresher: SsoTokenRefresher = serviceManager.ssoTokenRefresher
    val packageName: String = profileState.getPackageName()
    val appContext: Context = serviceManager.appContext
}
