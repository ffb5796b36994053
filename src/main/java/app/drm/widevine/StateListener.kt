package app.drm.widevine

/** An agent the DRM setup waits for (one of its dependencies). */
interface StateListener
