package com.netflix.mediaclient.service.user

import org.robolectric.RuntimeEnvironment
import standin.keystore.AndroidKeyStoreStandIn
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AndroidKeyStoreStandIn.install()

    @Test
    fun pinsKeptInEncryptedPrefs() {
        PinStore(context).save(mapOf("p1" to "1234"))
        assertEquals(mapOf("p1" to "1234"), PinStore(context).pins)
    }
}
