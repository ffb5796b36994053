/*
 * Holds this package's log tags: a top-level session manager tag, and FlowLogTag, whose default
 * tag is the companion's value, set when the companion loads.
 */
package app.flow

import logging.LogTagBase

internal val sessionManagerTag: String = decrypt("")

open class FlowLogTag(logTag: String = tag) :
    LogTagBase(logTag) {
    companion object {
        lateinit var tag: String

        init {
            initStrings()
        }

        fun initStrings(
            repeat: Boolean = false,
        ) {
            if (repeat) {
                initStrings(false)
            }

            tag = decrypt("")
        }
    }
}
