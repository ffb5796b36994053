/*
 * Shows an image in a Compose produce-state scope: it sets the value to null while loading, then
 * stores the repository's result, or a failure if url is null or loading throws.
 */
package com.netflix.imageloader

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.ui.graphics.ImageBitmap

internal class ImageBitmapLoader(
    private val url: String?,
    private val repository: ImageRepository,
) {
    suspend operator fun invoke(
        scope: ProduceStateScope<Result<ImageBitmap>?>
    ) {
        // Clear any previous result while the image is loading
        scope.value = null
        scope.value = runCatching {
            requireNotNull(url) { "url is null" }
            repository.loadImage(url)
        }
    }
}
