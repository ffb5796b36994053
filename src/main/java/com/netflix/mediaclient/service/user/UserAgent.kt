package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.service.Agent

/**
 * The agent of the signed-in account and its profiles; the platform hands it to its listeners once ready.
 */
interface UserAgent : Agent {
    /** The message-security session was ended by the server: the user is signed out. */
    fun requestMslLogout()
}
