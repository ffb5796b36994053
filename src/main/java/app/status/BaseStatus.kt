package app.status

import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.Status

/**
 * A [Status] holding one [StatusCode]. Two statuses are equal when their codes are.
 */
open class BaseStatus(private val code: StatusCode) : Status {
    override fun getStatusCode(): StatusCode = code

    /** The code's number as text, as error details report it. */
    val errorCode: String
        get() = code.value.toString()

    override fun equals(other: Any?): Boolean = other is Status && other.statusCode == code

    override fun hashCode(): Int = code.hashCode()

    override fun toString(): String = code.name
}
