package com.netflix.mediaclient.service.user

/** Keeps the account holder's profile, which replaced a profile the account no longer has. */
class DefaultProfileTask(private val manager: UserAccountManager) {
    fun run() {
        manager.currentProfile?.let(manager::saveProfile)
    }
}
