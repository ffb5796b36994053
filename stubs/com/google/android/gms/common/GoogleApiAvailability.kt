// Stands for Google Play services' availability check (not served by a registry). It answers
// [availability], SUCCESS unless a test sets another ConnectionResult code.
package com.google.android.gms.common

import android.content.Context

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
    const val SERVICE_UPDATING = 18
}

class GoogleApiAvailability private constructor() {
    fun isGooglePlayServicesAvailable(context: Context): Int = availability

    companion object {
        @JvmStatic
        var availability: Int = ConnectionResult.SUCCESS

        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
