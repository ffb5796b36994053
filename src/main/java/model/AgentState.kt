package model

import com.apollographql.apollo3.api.Query

/** The server's view of this device's user agent: the configuration it holds for the account. */
class AgentState(val config: UserAgentConfig?) : Query.Data
