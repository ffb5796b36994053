package app.flow

import logging.AgentBase

internal val sessionManagerTag: String = decrypt("")

open class FlowLogTag(logTag: String = tag) :
    AgentBase(logTag) {
    companion object {
        lateinit var tag: String

        init {
            initStrings()
        }

        fun initStrings(
            bind: Boolean = false,
        ) {
            if (bind) {
                initStrings(false)
            }

            tag = decrypt("")
        }
    }
}
