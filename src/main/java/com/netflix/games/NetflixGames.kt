package com.netflix.games

import android.app.Activity
import app.platform.AgentListener
import app.platform.AgentRegistry
import com.netflix.mediaclient.service.NetflixPlatform
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.SdkUiApi
import com.netflix.mediaclient.ui.impl.SdkUICLImpl
import com.netflix.mediaclient.ui.impl.SdkUiImpl
import com.netflix.nfgsdk.internal.PlatformClientContext
import gameaccess.AccessApiImpl
import gameaccess.PlayerAccess

/**
 * The game's entry to the SDK: [start] makes the platform for the game and starts it; [listener] is told
 * when it is ready (with the account agent) or why it failed. The game then has the SDK's screens
 * ([uiApi]) and the player access check ([accessApi]).
 */
class NetflixGames private constructor(val platform: NetflixPlatform, val uiApi: SdkUiApi) {
    val accessApi: AccessApiImpl by lazy {
        val registry = platform.getAgentContainer() as AgentRegistry
        AccessApiImpl(PlayerAccess(registry.graphQLRepository) {
            registry.getAgent(UserAgent::class.java)?.getCurrentProfileGuid()
        })
    }

    companion object {
        @JvmStatic
        lateinit var instance: NetflixGames
            private set

        @JvmStatic
        @Synchronized
        fun start(activity: Activity, clientVersion: String, listener: AgentListener): NetflixGames {
            val clientContext = PlatformClientContext(activity, clientVersion)
            val uiApi = SdkUiImpl(clientContext, SdkUICLImpl)
            clientContext.setSdkUiApi(uiApi)
            val platform = NetflixPlatformProvider.getOrCreateNetflixPlatform(clientContext)
            instance = NetflixGames(platform, uiApi)
            platform.addAgentListener(listener)
            platform.start()
            return instance
        }
    }
}
