package authresult

import com.netflix.mediaclient.android.app.Status

/** The check got no answer from the server. */
class Failure(private val status: Status) : AuthResult() {
    fun status() = status

    override fun toString() = "Failure(${status.statusCode})"
}
