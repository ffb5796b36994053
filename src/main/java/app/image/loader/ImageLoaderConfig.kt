package app.image.loader

import android.content.Context

/** What GlideImageRepository loads with. */
class ImageLoaderConfig(val context: Context)
