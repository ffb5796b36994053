package imaging

import android.content.Context
import com.netflix.mediaclient.util.DensityBucket

/** The image size class asked of the image servers, from the screen's density. */
class ImageConfig(val bucket: DensityBucket)

/** Loads the SDK's images in the size [config] names. */
class ImageClient(val config: ImageConfig, val context: Context)
