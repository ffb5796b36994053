package app.drm.widevine

/** The agent that sets up the device's DRM: the message-security layer's device-bound crypto. */
interface DrmSetupAgent
