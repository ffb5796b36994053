package com.netflix.mediaclient.service.msl

import envelope.AbstractEnvelopeBuilder

/**
 * The MSL user credentials of one profile: its user id and the envelope builder that authenticates the
 * user in MSL messages (null when the profile has none yet).
 */
class MSLUserCredentialRegistry(private val userId: String?, private val userCredential: AbstractEnvelopeBuilder?) {
    fun getUserId(): String? = userId

    fun getUserCredential(): AbstractEnvelopeBuilder? = userCredential
}
