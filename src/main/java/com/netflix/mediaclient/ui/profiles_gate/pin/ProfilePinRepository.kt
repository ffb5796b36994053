/*
 * Selects a profile by waiting for the platform's GameUserManager, passing it the guid and PIN,
 * and pairing the returned status with the manager's current profile. The companion holds
 * decryptString, which XORs each character against a shared table built on first use.
 */
package com.netflix.mediaclient.ui.profiles_gate.pin

import com.netflix.mediaclient.Log
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.service.user.UserAgent
import app.status.StatusCodes

class ProfilePinRepository : IProfilePinRepository {
   /**
    * If no manager is available, it logs and returns UNAVAILABLE with no profile. Otherwise it
    * reads currentProfile only after selectProfile has returned.
    */
   override suspend fun selectProfile(profileGuid: String?, pin: String?): UserAgent.ProfileSelectionResult {
      val userManager = NetflixPlatformProvider.waitForAgent<GameUserManager>(GameUserManager::class.java)
      if (userManager == null) {
         Log.error(decryptString(""), decryptString(""))
         return UserAgent.ProfileSelectionResult(StatusCodes.UNAVAILABLE, null)
      } else {
         val status = userManager.selectProfile(profileGuid, pin).status
         return UserAgent.ProfileSelectionResult(status, userManager.currentProfile)
      }
   }

   companion object {
      const val TAG = ""

      @JvmField
      var charTable: CharArray? = null

      // XORs each character with a lazily built table of pseudo-random values
      @JvmStatic
      fun decryptString(s: String): String {
         // The table is built on the first call and reused afterwards. Each entry comes from the
         // previous value plus its index and is reduced modulo 63, so every entry lies in 0..62.
         if (charTable == null) {
            val table = CharArray(32767)
            charTable = table
            var value = 3
            for (i in 0 until 32767) {
               value = (value + (value xor i) + 100) % 63
               table[i] = value.toChar()
            }
         }
         val table = charTable!!
         val result = CharArray(s.length)
         val chars = s.toCharArray()
         // The output has the input's length, and applying the function twice returns the original
         // text because XOR is its own inverse.
         for (i in 0 until s.length) {
            result[i] = (chars[i].code xor table[i].code).toChar()
         }
         return String(result)
      }
   }
}
