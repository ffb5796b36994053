/*
 * Runs DeviceIdManager under Robolectric with DeviceDrm shadowed. It checks that resolve gives an
 * id starting with BaseDeviceId.prefix, which BaseDeviceId.get then returns. A second manager must
 * give the same id until the "device_key" preferences are cleared, and construction must throw
 * when DeviceDrm reports no support.
 */
package device.identity

import android.content.Context
import device.DeviceDrm
import drm.DeviceInputs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The device id from the CDM's inputs and the install key. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceDrm::class])
class DeviceIdentityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * supported is set on DeviceDrm itself, so this reset keeps the false flag from reaching later
     * tests.
     */
    @After
    fun resetDevice() = DeviceDrm.reset()

    @Test
    fun deviceIdIsStablePerInstallAndDiffersBetweenInstalls() {
        val first = DeviceIdManager(context, 7, DeviceInputs()).resolve()
        assertTrue(first.deviceIdentifier, first.deviceIdentifier.startsWith(BaseDeviceId.prefix))
        assertEquals(first.deviceIdentifier, BaseDeviceId.get())
        assertEquals(first.deviceIdentifier, DeviceIdManager(context, 7, DeviceInputs()).resolve().deviceIdentifier)

        // Clearing this file alone changes the id, so the id depends on what it holds.
        context.getSharedPreferences("device_key", Context.MODE_PRIVATE).edit().clear().commit()
        assertNotEquals(first.deviceIdentifier, DeviceIdManager(context, 7, DeviceInputs()).resolve().deviceIdentifier)
    }

    @Test
    fun noDeviceKeyWithoutWidevine() {
        DeviceDrm.supported = false
        assertThrows(IllegalStateException::class.java) { DeviceIdManager(context, 7, DeviceInputs()) }
    }
}
