package com.netflix.mediaclient.ui

import android.os.SystemClock
import com.netflix.mediaclient.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Holds the callbacks of flows waiting for a [NetflixActivityResult].
 * Once a child activity finishes, the waiting parent flow is resumed
 * with the captured result.
 */
object NetflixActivityResultHolder {

  private val resultCallbacks: MutableMap<String, (NetflixActivityResult) -> Unit> = mutableMapOf()

  /**
   * Notify the parent flow of the sub flow result.
   * Called from [NetflixActivity.onDestroy].
   * */
  fun notifyResult(
    netflixActivitySessionKey: String,
    result: NetflixActivityResult
  ) {
    resultCallbacks.remove(netflixActivitySessionKey)?.let { callback ->
      callback.invoke(result)
    }
  }

  /**
   * Registers a callback keyed by [netflixActivitySessionKey], runs [activitySetup] with that key
   * and suspends until [notifyResult] delivers the result for the key.
   */
  suspend fun waitForNetflixActivityResult(
    netflixActivitySessionKey: String,
    activitySetup: (String) -> Unit
  ): NetflixActivityResult {

    return suspendCancellableCoroutine {
      Log.debug(
        SingleLiveEvent.decryptString(""),
        SingleLiveEvent.decryptString("") + netflixActivitySessionKey
      )
      val start = SystemClock.elapsedRealtime()

      resultCallbacks.put(netflixActivitySessionKey) { result ->
        val diff = SystemClock.elapsedRealtime() - start
        Log.debug(
          SingleLiveEvent.decryptString(""),
          SingleLiveEvent.decryptString("") + netflixActivitySessionKey +
            SingleLiveEvent.decryptString("") + diff + SingleLiveEvent.decryptString("")
        )
        it.resume(result)
      }

      activitySetup(netflixActivitySessionKey)
    }
  }
}
