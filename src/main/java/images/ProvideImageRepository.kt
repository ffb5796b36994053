package images

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import com.netflix.imageloader.ImageRepository

/** The image repository that the Compose screens below [ProvideImageRepository] load their images with. */
val LocalImageRepository = staticCompositionLocalOf<ImageRepository?> { null }

@Composable
fun ProvideImageRepository(imageRepository: ImageRepository, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalImageRepository provides imageRepository, content = content)
}
