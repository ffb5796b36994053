/*
 * Delivers each set value at most once. setValue raises a shared pending flag, and every observer
 * is wrapped so that only the first wrapper to clear the flag forwards the value. Registering
 * while observers are active only logs a warning.
 */
package com.netflix.mediaclient.ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.netflix.mediaclient.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A helper [MutableLiveData] that supports a single observer.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.warn(TAG, decryptString(""))
        }
        super.observe(owner, Observer {
            // With two observers, setValue(a) raises the flag; the first wrapper to run swaps it
            // to false and forwards a, and the second finds it false and drops a. An observer
            // attaching later also gets nothing until the next setValue.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(t: T?) {
        // The flag is raised before super.setValue, so the wrappers notified synchronously inside
        // it see it set.
        pending.set(true)
        super.setValue(t)
    }

    fun call() {
        // Goes through setValue, so a single observer receives null.
        value = null
    }

    companion object {
        @JvmField
        var charTable: CharArray? = null

        @JvmField
        val TAG: String = decryptString("")

        /**
         * Decodes a string by XOR-ing each character with a lazily built table.
         */
        @JvmStatic
        fun decryptString(s: String): String {
            var table = charTable
            if (table == null) {
                // Built only on the first call and cached in charTable; each entry is within 0 to
                // 62 because key is never negative before the modulo.
                table = CharArray(32767)
                var key = 3
                for (i in 0 until 32767) {
                    key = (key + (key xor i) + 102) % 63
                    table[i] = key.toChar()
                }
                charTable = table
            }
            val result = CharArray(s.length)
            val chars = s.toCharArray()
            for (i in s.indices) {
                // Character i is XORed with table entry i, so the output has the input's length.
                result[i] = (chars[i].code xor table[i].code).toChar()
            }
            return String(result)
        }
    }
}
