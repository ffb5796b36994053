/*
 * Checks two SDK screen helpers on Robolectric. A local broadcast with the finish action closes
 * every activity that has a FinishNetflixActivitiesReceiver registered.
 * NetflixActivityResultHolder gives each suspended waiter the result sent under its own key.
 */
package com.netflix.mediaclient.ui

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The finish-all broadcast closes the SDK screens; a flow waiting on a screen gets its result. */
@RunWith(RobolectricTestRunner::class)
class ActivityBaseTest {

    @Test
    fun finishBroadcastClosesEveryRegisteredScreen() {
        val screens = List(2) { Robolectric.buildActivity(Activity::class.java).setup().get() }
        val broadcasts = LocalBroadcastManager.getInstance(screens[0])
        // The same action value is used for both the filters and the finishing intent, so the test
        // holds whatever decryptString returns.
        val action = SingleLiveEvent.decryptString("")
        screens.forEach { broadcasts.registerReceiver(FinishNetflixActivitiesReceiver(it), IntentFilter(action)) }

        broadcasts.sendBroadcast(Intent("other"))
        // LocalBroadcastManager delivers on the main looper after sendBroadcast returns, so idling
        // the looper runs that delivery before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screens.any { it.isFinishing })

        broadcasts.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screens.all { it.isFinishing })
    }

    @Test
    fun waitingFlowResumesWithTheResultOfItsOwnKey() = runBlocking {
        val started = mutableListOf<String>()
        // UNDISPATCHED runs each block at once, up to its first suspension, so the start callback
        // records key-1 before the second waiter begins.
        val first = async(start = CoroutineStart.UNDISPATCHED) {
            NetflixActivityResultHolder.waitForNetflixActivityResult("key-1") { started += it }
        }
        val second = async(start = CoroutineStart.UNDISPATCHED) {
            NetflixActivityResultHolder.waitForNetflixActivityResult("key-2") { started += it }
        }
        assertEquals(listOf("key-1", "key-2"), started)

        NetflixActivityResultHolder.notifyResult("key-2", NetflixActivityResult.EndWithMissingResult)
        NetflixActivityResultHolder.notifyResult("key-1", NetflixActivityResult.EndUiFlow)
        // A second result for key-1, sent after EndUiFlow, must not change what the first waiter
        // gets, as its await below shows.
        NetflixActivityResultHolder.notifyResult("key-1", NetflixActivityResult.EndWithMissingResult)

        assertEquals(NetflixActivityResult.EndUiFlow, first.await())
        assertEquals(NetflixActivityResult.EndWithMissingResult, second.await())
    }
}
