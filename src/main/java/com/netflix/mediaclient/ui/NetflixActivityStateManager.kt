/*
 * Gives the SDK's activities one object to report creation, start and stop to, passing the
 * Activity, while explicit finishes name the activity by the enum instead.
 */
package com.netflix.mediaclient.ui

import android.app.Activity

/**
 * Told of the SDK activities' lifecycle and of their explicit finishes.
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

  fun onNetflixActivityCreate(activity: Activity) {}

  fun onNetflixActivityStart(activity: Activity) {}

  fun onNetflixActivityStop(activity: Activity) {}

  fun onNetflixActivityExplicitFinish(name: NetflixActivityName) {}
}
