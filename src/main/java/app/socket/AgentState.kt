package app.socket

/** Marks an agent that owns the live channel's state. */
interface AgentState
