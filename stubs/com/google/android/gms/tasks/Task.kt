// Stands for Google Play services' Task (com.google.android.gms.tasks), not served by a registry:
// an already finished result that hands itself to the listeners added.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val failure: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        if (failure != null) listener.onFailure(failure)
        return this
    }

    companion object {
        fun <T> success(result: T): Task<T> = Task(result, null)
        fun <T> failure(e: Exception): Task<T> = Task(null, e)
    }
}
