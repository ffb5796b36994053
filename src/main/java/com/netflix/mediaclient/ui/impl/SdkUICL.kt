package com.netflix.mediaclient.ui.impl

/** CL logging of the SDK's public UI calls (the menu access button). */
interface SdkUICL {
    fun logNetflixAccessButtonApiError(message: String, gamePlaySessionId: String?)
    fun logShowNetflixAccessButtonApi()
    fun logHideNetflixAccessButtonApi()
    fun logNetflixAccessButtonPresented()
    fun logNetflixAccessButtonSelected()
}
