package backend

import com.netflix.mediaclient.service.NetflixPlatformProvider
import device.DeviceDrm
import drm.DrmProvisioning
import org.robolectric.util.ReflectionHelpers
import overrides.EndpointOverride

/** Ends a test that started the platform: the stand-in stops and the next test class starts afresh. */
fun Backend.stopWithPlatform() {
    stop()
    EndpointOverride.url = null
    DeviceDrm.reset()
    DrmProvisioning.instance = null
    ReflectionHelpers.setStaticField(NetflixPlatformProvider::class.java, "platform", null)
}
