package example

import android.os.Bundle
import com.netflix.cl.model.AppView
import com.netflix.games.discovery.models.GameTrackingInfo
import com.netflix.mediaclient.ui.NetflixActivity
import com.netflix.mediaclient.ui.NetflixActivityResult
import com.netflix.mediaclient.ui.NetflixActivityStateManager
import com.netflix.mediaclient.util.DeepLinkLauncher
import com.netflix.nfgsdk.R

/** A screen of the games menu: on opening, it opens the details of game [GAME] as the menu does for a game tapped in its list. */
class GameMenuScreen : NetflixActivity() {
    override val netflixActivityName = NetflixActivityStateManager.NetflixActivityName.MenuActivity
    override val netflixActivityResult: NetflixActivityResult? = null
    override val uiScreen = AppView.netflixGameMenu

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.SdkTheme)
        super.onCreate(savedInstanceState)
        DeepLinkLauncher.openGdpActivity(this, GAME, "meta-$GAME", GameTrackingInfo(GAME, "", "", 0, 0, null, null))
    }

    companion object {
        const val GAME = 101
    }
}
