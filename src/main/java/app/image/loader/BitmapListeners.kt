/*
 * Connects Glide bitmap requests to coroutines. Each listener resumes its continuation with the
 * mapped bitmap or with the load error. BlurTransformation blurs by scaling the image down and
 * back up.
 */
package app.image.loader

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.security.MessageDigest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Hands a Glide result (or its failure) to the waiting coroutine, mapped by [map]. */
open class ContinuationListener<T>(
    private val continuation: Continuation<T>,
    private val map: (Bitmap) -> T,
) : RequestListener<Bitmap> {
    /**
     * Resumes with Glide's exception, or with a new one when Glide passes none. Returning false
     * lets Glide go on to notify its target as usual.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        continuation.resumeWithException(e ?: GlideException("load failed"))
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // The map function runs before resuming, so an exception it throws happens inside Glide's
        // callback.
        continuation.resume(map(resource))
        return false
    }
}

/**
 * BitmapListener and BlurBitmapListener pass the bitmap through unchanged; PreloadListener wraps
 * it as a Compose ImageBitmap.
 */
class BitmapListener(continuation: Continuation<Bitmap>) : ContinuationListener<Bitmap>(continuation, { it })
class BlurBitmapListener(continuation: Continuation<Bitmap>) : ContinuationListener<Bitmap>(continuation, { it })
class PreloadListener(continuation: Continuation<ImageBitmap>) : ContinuationListener<ImageBitmap>(continuation, { it.asImageBitmap() })

/** Blurs by scaling down and back up with filtering. */
class BlurTransformation(private val context: Context) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Shrinks to an eighth of each side, with at least 1 pixel. For example, 400x300 becomes
        // 50x37, and filtering on the way back up smooths the lost detail.
        val small = Bitmap.createScaledBitmap(toTransform, maxOf(1, outWidth / 8), maxOf(1, outHeight / 8), true)
        return Bitmap.createScaledBitmap(small, outWidth, outHeight, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The cache key is a fixed string, so all blurred results share one cache key whatever the
        // context.
        messageDigest.update("blur".toByteArray())
    }
}
