/*
 * Declares how the Compose screens load images and builds the Glide-backed implementation for an
 * activity; loadImage defaults to loading a Bitmap and wrapping it as an ImageBitmap.
 */
package com.netflix.imageloader

import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import app.image.loader.GlideImageRepository
import app.image.loader.ImageLoaderConfig

/** Loads the images of the Compose screens (box art, logos, avatars). */
interface ImageRepository {
    suspend fun loadBlurredBitmap(url: String): Bitmap
    suspend fun loadBitmap(url: String): Bitmap
    suspend fun preloadBitmap(url: String): ImageBitmap
    suspend fun loadImage(url: String): ImageBitmap = loadBitmap(url).asImageBitmap()

    companion object {
        fun from(activity: Activity): ImageRepository = GlideImageRepository(ImageLoaderConfig(activity))
    }
}
