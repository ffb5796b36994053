package achievements

/** The achievements' client: what the achievement repository reports through. */
class AchievementClient
