package com.netflix.mediaclient.service

import app.platform.AgentContainer
import app.platform.AgentListener

/**
 * The started SDK platform: its agents and the listeners told when start-up ends.
 */
interface NetflixPlatform {
    val isReady: Boolean

    fun getAgentContainer(): AgentContainer

    fun addAgentListener(listener: AgentListener)

    fun removeAgentListener(listener: AgentListener): Boolean

    fun start()
}
