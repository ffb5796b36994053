package com.netflix.mediaclient.service.webclient.volley

import com.netflix.android.volley.VolleyError
import com.netflix.mediaclient.StatusCode

/** A failure that already knows its [StatusCode]. */
class StatusCodeError(val statusCode: StatusCode) : VolleyError(statusCode.name)
