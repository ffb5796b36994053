/*
 * Loads images with Glide and turns each request into a suspend call. The request is submitted
 * with a listener object that receives the continuation and resumes it. If building or submitting
 * the request throws, runCatching catches the error and the coroutine resumes with that exception
 * instead. The blurred variant refuses to run on Android 12 or higher.
 */
package app.image.loader

import android.graphics.Bitmap
import android.os.Build
import androidx.compose.ui.graphics.ImageBitmap
import com.bumptech.glide.Glide
import com.netflix.imageloader.ImageRepository
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class GlideImageRepository(
    private val config: ImageLoaderConfig
) : ImageRepository {

    override suspend fun loadBlurredBitmap(url: String): Bitmap {
        return suspendCoroutine { continuation ->
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // This is thrown inside runCatching, so the caller gets it as the coroutine's
                    // exception rather than as an uncaught crash.
                    throw UnsupportedOperationException("BlurTransformation not supported on Android 12 or higher")
                }
                Glide.with(config.context)
                    .asBitmap()
                    .load(url)
                    .transform(BlurTransformation(config.context))
                    .listener(BlurBitmapListener(continuation))
                    .submit()
            }.onFailure { continuation.resumeWithException(it) }
        }
    }

    override suspend fun loadBitmap(url: String): Bitmap {
        return suspendCoroutine { continuation ->
            runCatching {
                Glide.with(config.context)
                    .asBitmap()
                    .load(url)
                    .listener(BitmapListener(continuation))
                    .submit()
            }.onFailure { continuation.resumeWithException(it) }
        }
    }

    override suspend fun preloadBitmap(url: String): ImageBitmap {
        // Follows the same path as loadBitmap, but the continuation here expects an ImageBitmap,
        // so PreloadListener resumes with one.
        return suspendCoroutine { continuation ->
            runCatching {
                Glide.with(config.context)
                    .asBitmap()
                    .load(url)
                    .listener(PreloadListener(continuation))
                    .submit()
            }.onFailure { continuation.resumeWithException(it) }
        }
    }
}
