package app.flow

import logging.LogTag

internal class FlowLogTag private constructor() :
    LogTag(tag) {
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

            tag = SessionToggleHandler.decrypt("")
        }
    }
}
