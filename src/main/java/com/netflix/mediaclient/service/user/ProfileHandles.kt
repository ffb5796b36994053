package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

/** True when the profile must create its game handle before going on: one is required and it has none. */
fun UserProfile.shouldForceCreateHandle(): Boolean =
    handleConfiguration?.isHandleRequired == true && fullHandle.isNullOrEmpty()
