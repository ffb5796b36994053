package unnamed

import com.netflix.mediaclient.service.user.GameUserManager

/** The account's profiles for the menu: the platform's user manager, once the platform has it ready. */
class ProfileRepo(private val userManager: suspend () -> GameUserManager?) {
    suspend fun manager(): GameUserManager? = userManager()
}
