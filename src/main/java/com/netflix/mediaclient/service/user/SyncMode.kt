package com.netflix.mediaclient.service.user

/** Why a profile becomes the current one; it decides whether the profile counts as unlocked. */
enum class SyncMode {
    ACCOUNT_SYNC,
    USER_DEFAULT,
    SWITCH,
    RESTORE,
    UNLOCK,
}
