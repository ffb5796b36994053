package com.netflix.mediaclient.ui.menu

import com.netflix.cl.Logger
import com.netflix.cl.model.AppView
import com.netflix.cl.model.TrackingInfo
import com.netflix.cl.model.event.discrete.Selected
import org.json.JSONObject

/** CL logging of the menu's own taps, tied to the game's play session. */
class MenuCL(private val gamePlaySessionId: String?) {
    private val trackingInfo = TrackingInfo { JSONObject().put("gamePlaySessionId", gamePlaySessionId) }

    fun logAchievementsTapped() {
        Logger.logEvent(Selected(AppView.achievementsList, AppView.netflixGameMenu, null, trackingInfo))
    }
}
