/*
 * Supplies the profiles gate with profile data and actions by forwarding each call to a
 * GameUserManager obtained from the platform. The manager is looked up lazily on first use and
 * cached in a field, so later calls reuse it. Each operation first awaits that lookup. If no
 * manager arrives, it returns a generic-failure result instead of calling through. The companion
 * holds a shared XOR decoder that the package's classes call for their strings.
 */
package com.netflix.mediaclient.ui.profiles_gate

import com.netflix.mediaclient.Log
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfilesResult
import app.status.StatusCodes

class ProfilesGateRepositoryImpl : ProfilesGateRepository {

    /**
     * Cached manager; it stays null until a lookup succeeds, so a failed lookup is retried on the
     * next call.
     */
    @JvmField
    var gameUserManager: GameUserManager? = null

    /**
     * Suspends on the platform's agent wait only while nothing is cached, then returns the cached
     * manager; a null result is logged and handed back to the caller.
     */
    suspend fun waitForGameUserManager(): GameUserManager? {
        if (gameUserManager == null) {
            gameUserManager = NetflixPlatformProvider.waitForAgent(GameUserManager::class.java)
        }
        if (gameUserManager == null) {
            Log.error("", "")
        }

        return gameUserManager
    }

    /**
     * Without a manager the result carries an empty list and no current profile; with one, a
     * missing profile collection also becomes an empty list.
     */
    override suspend fun getProfilesList(): ProfilesResult {
        val agent = waitForGameUserManager()
        if (agent == null) {
            return ProfilesResult(
                StatusCodes.GENERIC_FAILURE,
                emptyList(),
                null
            )
        }

        return ProfilesResult(
            StatusCodes.OK,
            agent.allProfiles?.toList() ?: emptyList(),
            agent.currentProfile
        )
    }

    override suspend fun logout(): Status {
        val agent = waitForGameUserManager()
        if (agent == null) {
            return StatusCodes.GENERIC_FAILURE
        }
        return agent.logoutUser()
    }

    override suspend fun refreshProfiles(): Status {
        val agent = waitForGameUserManager()
        if (agent == null) {
            return StatusCodes.GENERIC_FAILURE
        }
        return agent.refreshProfiles()
    }

    /**
     * The guid and pin are passed through unchanged; the failure result has a null second value.
     */
    override suspend fun selectProfile(profileGuid: String, pin: String): UserAgent.ProfileSelectionResult {
        val agent = waitForGameUserManager()
        if (agent == null) {
            return UserAgent.ProfileSelectionResult(StatusCodes.GENERIC_FAILURE, null)
        }
        return agent.selectProfile(profileGuid, pin)
    }

    companion object {

        const val TAG = ""

        /**
         * Filled on the first decode and reused by every later call; it has 32767 entries, each in
         * 0..62 because the running value is reduced modulo 63.
         */
        @JvmField
        var decodeTable: CharArray? = null

        // XORs each character with a lazily built table of values below 63.
        @JvmStatic
        fun decodeString(s: String): String {
            val table = decodeTable ?: CharArray(32767).also {
                var value = 3
                for (i in 0 until 32767) {
                    // Each entry depends on the one before it, so the table has to be filled in
                    // index order.
                    value = (value + (value xor i) + 80) % 63
                    it[i] = value.toChar()
                }
                decodeTable = it
            }
            val chars = CharArray(s.length)
            val source = s.toCharArray()
            for (i in s.indices) {
                // Character i is XORed with entry i, so applying the function twice gives back the
                // input.
                chars[i] = (source[i].code xor table[i].code).toChar()
            }
            return String(chars)
        }
    }
}
