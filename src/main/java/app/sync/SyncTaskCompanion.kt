/*
 * Provides a decoded log tag and checks a type string against one decoded expected value.
 */
package app.sync

import logging.LogTagBase

private var logTag: String = SyncTask.decodeString("")

private var expectedType: String = SyncTask.decodeString("")

object SyncTaskCompanion : LogTagBase(logTag) {
    fun isExpectedType(type: String): Boolean {
        return type == expectedType
    }
}
