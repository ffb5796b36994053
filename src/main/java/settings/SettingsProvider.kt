package settings

/** The platform settings in force, when a host has set any (else the defaults apply). */
object SettingsProvider {
    @Volatile
    var settings: Any? = null

    fun current(): Any? = settings
}
