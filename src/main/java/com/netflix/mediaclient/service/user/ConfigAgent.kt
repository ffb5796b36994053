package com.netflix.mediaclient.service.user

import app.platform.AgentBase
import app.status.StatusCodes
import com.netflix.nfgsdk.internal.PlatformClientContext

/** The agent the configuration-dependent agents wait for; it is ready once its own dependencies are. */
class ConfigAgent(clientContext: PlatformClientContext, configSpecs: List<String>) : AgentBase(clientContext, configSpecs) {
    override val agentName: String = "ConfigAgent"

    override fun start() = initCompleted(StatusCodes.OK)
}
