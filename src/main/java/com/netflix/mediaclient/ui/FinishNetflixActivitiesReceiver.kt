/*
 * Finishes the activity passed to the constructor when a broadcast with the expected action
 * arrives; any other action is only logged as a warning.
 */
package com.netflix.mediaclient.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.netflix.mediaclient.Log

/**
 * A broadcast receiver that finishes [activity] when it receives the
 * finish-activities broadcast.
 */
class FinishNetflixActivitiesReceiver(
  val activity: Activity
): BroadcastReceiver() {

  override fun onReceive(context: Context, intent: Intent) {
    // Matching uses the intent action alone; extras and the context argument are ignored.
    when (intent.action) {
      SingleLiveEvent.decryptString("") -> {
        activity.finish()
      }
      else -> {
        Log.warn(SingleLiveEvent.decryptString(""), SingleLiveEvent.decryptString("") + intent.action)
      }
    }
  }

  companion object {
    const val ACTION_FINISH_ACTIVITY = ""
    const val TAG = ""
  }
}
