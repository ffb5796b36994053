package settings

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.netflix.mediaclient.ui.menu.MenuAboutGame

/** What the menu shows about the game and device: the device's ESN, the SDK's and the game's versions. */
class SettingsRepo(private val esn: () -> String?, private val sdkVersion: () -> String?) {
    fun aboutGame(context: Context): MenuAboutGame {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return MenuAboutGame(
            esn().orEmpty(),
            sdkVersion().orEmpty(),
            info.versionName.orEmpty(),
            PackageInfoCompat.getLongVersionCode(info).toString(),
        )
    }
}
