package service.agent

/** What the account side tells the platform user agent about its stored configuration. */
enum class UserAgentEvent { ConfigUpdated, AgentReset, ConfigCleared }
