package com.netflix.mediaclient.ui

import android.app.Activity

/**
 * Keeps track of the SDK activities: which are alive, which are started (visible) and which
 * were finished explicitly.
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

  private val created = mutableListOf<Activity>()
  private val started = mutableSetOf<Activity>()
  private val finished = mutableListOf<NetflixActivityName>()

  @Synchronized
  fun onNetflixActivityCreate(activity: Activity) {
    created.removeAll { it.isDestroyed }
    created.add(activity)
  }

  @Synchronized
  fun onNetflixActivityStart(activity: Activity) {
    started.add(activity)
  }

  @Synchronized
  fun onNetflixActivityStop(activity: Activity) {
    started.remove(activity)
  }

  @Synchronized
  fun onNetflixActivityExplicitFinish(name: NetflixActivityName) {
    finished.add(name)
  }

  /** The SDK activities not yet destroyed. */
  @Synchronized
  fun liveActivities(): List<Activity> = created.filter { !it.isDestroyed }

  /** Whether any SDK activity is on screen. */
  @Synchronized
  fun isAnyNetflixActivityStarted(): Boolean = started.isNotEmpty()
}
