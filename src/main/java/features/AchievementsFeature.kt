package features

/** Whether the menu offers the achievements (count card and panel). */
object AchievementsFeature {
    fun isEnabled(): Boolean = true
}
