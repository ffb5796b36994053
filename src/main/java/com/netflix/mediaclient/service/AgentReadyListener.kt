package com.netflix.mediaclient.service

/**
 * Hears whether one agent became ready or failed.
 */
interface AgentReadyListener {
    fun onReady(agent: Agent)

    fun onFailed()
}
