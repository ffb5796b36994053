package com.netflix.mediaclient.service.webclient.volley

import com.netflix.android.volley.VolleyError

/** The response body parsed to nothing, or the server reported a failure in it (the message says which). */
class ParsingException : VolleyError {
    constructor() : super()
    constructor(message: String) : super(message)
}
