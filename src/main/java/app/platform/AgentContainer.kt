package app.platform

/**
 * Where agents look up the other agents of the platform ([AgentRegistry]).
 */
interface AgentContainer
