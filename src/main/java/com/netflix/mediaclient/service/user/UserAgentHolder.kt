package com.netflix.mediaclient.service.user

/**
 * Wraps a UserAgentImpl so ProfileListRefresher can reach its state holder and repository.
 */
class UserAgentHolder(
    @JvmField val userAgent: UserAgentImpl
) {
    companion object
}
