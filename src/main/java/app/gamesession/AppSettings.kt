package app.gamesession

import android.content.Context

/** The game session's settings, kept in the app's preferences. */
class AppSettings(val context: Context) : Settings
