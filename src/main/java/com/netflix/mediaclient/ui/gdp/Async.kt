/*
 * Sealed state holder for an asynchronous fetch: Uninitialized, Loading, Success or Fail, each
 * able to carry a value that invoke() returns. The base class keeps whatever value a subclass
 * passes up. Each subclass replaces the generated equality with its own, which matches only an
 * instance of the same subclass with an equal value, plus an equal error for Fail.
 */
package com.netflix.mediaclient.ui.gdp

/**
 * Use this if you want to handle an asynchronous data fetch of a value.
 *
 * You can use the [Async.Success], [Async.Fail], [Async.Loading] classes individually if you wish to handle them
 * specifically, or you can use [Async.invoke] to read the value.
 *
 */
internal sealed class Async<out T>(safeValue: T?) {
    private val value = safeValue
    /**
     * Returns the value given at construction; it is always null for Uninitialized, while Loading
     * and Fail may still carry an earlier value.
     */
    open operator fun invoke(): T? = value

    object Uninitialized : Async<Nothing?>(null)

    /**
     * Equal only to another Fail whose error and value are equal. Throwable does not override
     * equals, so errors match by identity.
     */
    data class Fail<T>(val error: Throwable, private val value: T? = null) : Async<T>(value) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Fail<*>) return false

            if (error != other.error) return false
            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            var result = error.hashCode()
            // Combines the error and value hashes with the usual multiplier of 31, and a null
            // value contributes 0.
            result = 31 * result + (value?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "${GdpActivity.decryptString("")}$error${GdpActivity.decryptString("")}$value)"
        }

    }

    data class Loading<T>(private val value: T? = null) : Async<T>(value) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Loading(x) never equals Success(x) even with the same value, because the class check
            // fails first.
            if (other !is Loading<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "${GdpActivity.decryptString("")}$value)"
        }

    }

    data class Success<T>(private val value: T?) : Async<T>(value) {
        /**
         * Returns this subclass's own value, which is the same value the base class was given.
         */
        override fun invoke(): T? = value

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "${GdpActivity.decryptString("")}$value)"
        }

    }


}
