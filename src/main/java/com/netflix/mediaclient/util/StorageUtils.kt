package com.netflix.mediaclient.util

import android.os.StatFs
import java.io.File

/**
 * Free space of a file system.
 */
object StorageUtils {
    /** Bytes free to this app on the file system holding [dir]. */
    @JvmStatic
    fun getAvailableBytes(dir: File): Long = StatFs(dir.path).availableBytes
}
