package model

/** Limits for downloaded video: storage share in percent, then counts and sizes. */
data class VideoDownloadConfig(
    val storagePercent: Int,
    val maxDownloads: Int,
    val maxPerTitle: Int,
    val minBitrate: Int,
    val maxBitrate: Int,
    val maxHeight: Int,
)
