package com.netflix.mediaclient.util

import android.app.Activity

/** The game's own launcher icon. */
object IconUtils {
    fun getAppIconResId(activity: Activity): Int = activity.applicationInfo.icon
}
