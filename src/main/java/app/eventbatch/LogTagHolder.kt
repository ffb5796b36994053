/*
 * Supplies the LogTagBase tag from a companion property. The companion init fills this property
 * through PlainSender.decode before any instance is constructed.
 */
package app.eventbatch

import logging.LogTagBase

class LogTagHolder : LogTagBase(logTagName) {
    companion object {
        var logTagName: String = ""
            private set

       init {
           LogTagHolder.initLogTagName(false)
       }

        @JvmStatic
        fun initLogTagName(repeat: Boolean) {
            if (repeat) {
                initLogTagName(false)
            }
            logTagName = PlainSender.decode("")
        }
    }
}
