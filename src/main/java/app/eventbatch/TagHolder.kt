/*
 * Supplies the LogTagBase tag, which the companion init sets through initTagName. When repeat is
 * true, the same value is simply assigned twice.
 */
package app.eventbatch

import logging.LogTagBase

class TagHolder : LogTagBase(tagName) {
    companion object {
        var tagName: String = ""
            private set

       init {
           TagHolder.initTagName(false)
       }

        @JvmStatic
        fun initTagName(repeat: Boolean) {
            if (repeat) {
                initTagName(false)
            }
            tagName = PlainSender.decode("")
        }
    }
}
