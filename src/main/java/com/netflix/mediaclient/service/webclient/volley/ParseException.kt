package com.netflix.mediaclient.service.webclient.volley

import com.netflix.android.volley.VolleyError

/** The response could not be turned into a result. */
class ParseException : VolleyError {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
