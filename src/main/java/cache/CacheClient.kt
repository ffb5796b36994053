package cache

import android.content.Context
import gamesmenu.GamesMenuState

/** The games menu's cached state for this app. */
class CacheClient(val context: Context) : GamesMenuState()
