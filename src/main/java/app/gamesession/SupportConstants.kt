package app.gamesession

import android.content.Context

/** The game session's server-given values, kept in the app's preferences. */
class SupportConstants(val context: Context) : Constants
