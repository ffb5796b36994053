package com.netflix.mediaclient.service.user

import android.content.Context
import android.os.Handler
import app.drm.msl.DataAgent

abstract class UserServiceBase(
    handler: Handler,
    val serviceManager: ServiceManager,
    val profileStorage: DataAgent
) {
    val profileState: UserProfileState = serviceManager.stateHolder
    val remoteFetcher: RemoteProfileFetcher = serviceManager.mslHelper
    val currentUserId: String = profileState.packageName
    val appContext: Context = serviceManager.appContext
}
