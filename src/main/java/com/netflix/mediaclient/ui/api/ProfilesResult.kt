/*
 * Carries a status, the full profile list and a current profile that may be null; toString joins
 * them with labels decoded once when the companion initialises.
 */
package com.netflix.mediaclient.ui.api

import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

data class ProfilesResult(
    val status: Status,
    val profileList: List<UserProfile>,
    val currentProfile: UserProfile?,
) {
    override fun toString(): String {
        return "$toStringHeader$status$toStringProfileListLabel$profileList$toStringCurrentProfileLabel$currentProfile)"
    }

    companion object {
        /**
         * Calls LoginConfigResult's decode, so these labels use that class's key table.
         */
        private val toStringCurrentProfileLabel: String = LoginConfigResult.decode("")
        private val toStringProfileListLabel: String = LoginConfigResult.decode("")
        private val toStringHeader: String = LoginConfigResult.decode("")
    }
}
