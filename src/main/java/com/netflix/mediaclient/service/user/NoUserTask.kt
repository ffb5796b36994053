package com.netflix.mediaclient.service.user

/** Signs out when the refreshed account has neither the current profile nor an account holder. */
class NoUserTask(private val manager: UserAccountManager) {
    fun run() = manager.logout(UserAgent.LogoutReason.NO_USER)
}
