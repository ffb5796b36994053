package com.netflix.mediaclient.ui.auth.login.phone

/** A country's dialing code: its id (ISO country), its name and the code without "+". */
data class PhoneCode(val id: String, val name: String, val code: String) {
    /** The code as dialled before a phone number, "+" and the digits. */
    val formattedCountryCode: String
        get() = "+" + code.removePrefix("+")
}

/** A row of the country list: [currentLocation] marks the country the user is in. */
data class PhoneCodeListWrapper(val phoneCode: PhoneCode, val currentLocation: Boolean)
