package app.sync

import logging.AgentBase

private var logTag: String = SyncTask.decodeString("")

private var expectedType: String = SyncTask.decodeString("")

object SyncTaskCompanion : AgentBase(logTag) {
    fun isExpectedType(type: String): Boolean {
        return type == expectedType
    }
}
