package com.netflix.mediaclient.ui.impl

/** The telemetry of the platform's access button on the game's screen. */
interface SdkUICL {
    fun logNetflixAccessButtonApiError(message: String, gamePlaySessionId: String?)

    fun logShowNetflixAccessButtonApi()

    fun logHideNetflixAccessButtonApi()

    fun logNetflixAccessButtonPresented()

    fun logNetflixAccessButtonSelected()
}
