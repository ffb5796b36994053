package app.drm.msl

/** The agent that carries the SDK's data requests over the message-security layer. */
interface DataAgent
