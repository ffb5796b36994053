package com.netflix.mediaclient.ui.achievements

import com.netflix.games.progression.achievements.uiInfra.api.models.Achievement

/** One list of the achievements panel, and whether it is shown offline. */
data class AchievementsState(val achievements: List<Achievement> = emptyList(), val offline: Boolean = false)
