package db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.gamesession.ProfileAgent
import com.netflix.mediaclient.service.user.UserAgent
import session.SessionTracker
import session.SessionUserListener

/**
 * The SDK's database of the profiles seen on this device with their last game-play session; [profileId]
 * is the profile loaded now.
 */
class DbHelper(context: Context) : SQLiteOpenHelper(context, "nfgsdk_profiles.db", null, 1) {
    var userAgent: UserAgent? = null
    var profileAgent: ProfileAgent? = null
    var tracker: SessionTracker? = null
    var userListener: SessionUserListener? = null

    @Volatile
    var profileId: String? = null
        private set

    val repository: DbHelper
        get() = this

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE profiles (guid TEXT PRIMARY KEY, session_id TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Makes [guid] the loaded profile, recording it unless it is already known and [force] is false. */
    fun loadProfile(guid: String, force: Boolean) {
        profileId = guid
        val values = ContentValues().apply { put("guid", guid) }
        val conflict = if (force) SQLiteDatabase.CONFLICT_REPLACE else SQLiteDatabase.CONFLICT_IGNORE
        writableDatabase.insertWithOnConflict("profiles", null, values, conflict)
    }

    fun onUserLoggedIn(agent: UserAgent, reason: String) {
        agent.getCurrentProfileGuid()?.let { loadProfile(it, true) }
    }

    /** Stores the loaded profile's current game-play session. */
    fun refresh() {
        val guid = profileId ?: return
        val values = ContentValues().apply { put("session_id", profileAgent?.sessionId()) }
        writableDatabase.update("profiles", values, "guid = ?", arrayOf(guid))
    }
}
