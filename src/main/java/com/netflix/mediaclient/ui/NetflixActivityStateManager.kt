package com.netflix.mediaclient.ui

import android.app.Activity

/**
 * Told of the SDK activities' lifecycle; keeps which were finished explicitly.
 */
object NetflixActivityStateManager {

  enum class NetflixActivityName {
    SdkAuthActivity,
    ExternalLinkActivity,
    SdkErrorActivity,
    AchievementsActivity,
    GamesDetailPageActivity,
    IdentityActivity,
    ProfilesGateActivity,
    MenuActivity,
  }

  private val finished = mutableListOf<NetflixActivityName>()

  fun onNetflixActivityCreate(activity: Activity) {}

  fun onNetflixActivityStart(activity: Activity) {}

  fun onNetflixActivityStop(activity: Activity) {}

  @Synchronized
  fun onNetflixActivityExplicitFinish(name: NetflixActivityName) {
    finished.add(name)
  }
}
