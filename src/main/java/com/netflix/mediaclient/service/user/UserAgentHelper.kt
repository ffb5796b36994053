package com.netflix.mediaclient.service.user

import com.netflix.mediaclient.util.JsonUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import model.AgentState
import model.UserAgentConfig
import org.json.JSONObject
import schema.JsonQuery
import service.agent.PlatformUserAgent
import service.agent.UserAgentEvent
import types.DeviceInfoInput

/** The platform user agent's link to the server: its state query and the configuration events. */
class UserAgentHelper(private val agent: PlatformUserAgent) {
    val events = MutableSharedFlow<UserAgentEvent>(extraBufferCapacity = 8)

    /** The server's state for this device; its config is stored and the agent told to take it in. */
    suspend fun fetchAgentState(device: DeviceInfoInput): AgentState =
        agent.graphQLRepository.query(AgentStateQuery(device)).dataAssertNoErrors.also {
            agent.settingsStore.value.saveConfig(it.config)
            events.emit(UserAgentEvent.ConfigUpdated)
        }

    private class AgentStateQuery(device: DeviceInfoInput) : JsonQuery<AgentState>(
        "AgentState",
        "query AgentState(\$device: DeviceInfoInput!) { agentState(device: \$device) { maturityValue playbackType } }",
        mapOf("device" to device.toMap()),
    ) {
        override fun parse(data: JSONObject) = AgentState(
            data.optJSONObject("agentState")?.let { JsonUtils.gson.fromJson(it.toString(), UserAgentConfig::class.java) }
        )
    }
}
