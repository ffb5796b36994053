package service.agent

/** The session the platform user agent works in. */
class AgentSession(val id: String)
