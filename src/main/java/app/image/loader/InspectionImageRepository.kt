package app.image.loader

import android.graphics.Bitmap
import androidx.compose.ui.graphics.ImageBitmap
import com.netflix.imageloader.ImageRepository

class InspectionImageRepository : ImageRepository {

    override suspend fun loadBlurredBitmap(url: String): Bitmap {
        TODO("Not yet implemented")
    }

    override suspend fun loadBitmap(url: String): Bitmap {
        TODO("Not yet implemented")
    }

    override suspend fun preloadBitmap(url: String): ImageBitmap {
        TODO("Not supported in inspection mode")
    }

    companion object {
        @JvmField
        var keyTable: CharArray? = null

        /** XOR-decodes [s] with a key table that is generated on first use. */
        @JvmStatic
        fun decode(s: String): String {
            // The table is built on the first call and cached in keyTable; later calls reuse it,
            // and nothing locks around the first build.
            if (keyTable == null) {
                val table = CharArray(32767)
                keyTable = table
                var key = 3
                for (i in 0 until 32767) {
                    // The modulo keeps every table entry within 0..62.
                    key = (key + (key xor i) + 29) % 63
                    table[i] = key.toChar()
                }
            }
            val table = keyTable!!
            val result = CharArray(s.length)
            val chars = s.toCharArray()
            for (i in s.indices) {
                result[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(result)
        }
    }
}
