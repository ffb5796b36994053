package display

import android.content.res.Resources

/** The device's screen: a phone when its smallest width is under 600dp. */
object ScreenInfo {
    fun isPhone(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600
}
