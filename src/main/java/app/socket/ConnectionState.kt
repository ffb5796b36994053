/*
 * Tracks one connection's status, timing and retry flags as mutable fields that callers read and
 * write. Identity rests on status alone: equals and hashCode ignore the counters and timestamps,
 * so two states with the same status are equal whatever their attempts or times.
 */
package app.socket

import time.TimeProvider

class ConnectionState(
    connectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED
) {
    var status: ConnectionStatus = connectionStatus

    var attempts = 0
    var endTime: Long = 0
    /**
     * startTime is read from TimeProvider.clock once, when the object is built.
     */
    var startTime = TimeProvider.clock.elapsedRealtime()
    var connected = false
    var retryCount = 0
    var ready = true
    /**
     * True for CONNECTED, CONNECTING and READY; any other status counts as inactive.
     */
    fun isActive() = status == ConnectionStatus.CONNECTED || status == ConnectionStatus.CONNECTING || status == ConnectionStatus.READY

    /**
     * Example: startTime 5000 and endTime 8000 give 3000; while endTime is still 0 the result is
     * minus startTime.
     */
    fun duration() = (endTime - startTime)
    /**
     * Clears only retryCount and ready; attempts, times and status are left as they are.
     */
    fun reset() {
        retryCount = 0
        ready = true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectionState) return false
        return (status == other.status)
    }

    override fun hashCode() = status.hashCode()

    override fun toString(): String {
        return StringBuilder(toStringPrefix)
            .append(status)
            .append(')')
            .toString()
    }

    companion object {
        private lateinit var toStringPrefix: String
        private lateinit var statusParamName: String
        private lateinit var connectionParamName: String

        init {
            initConnectionStateStrings(false)
        }

        @JvmStatic
        fun initConnectionStateStrings(isInit: Boolean) {
            // Passing true runs the method with false first, so every field is assigned twice.
            if (isInit) {
                initConnectionStateStrings(false)
            }

            statusParamName = ConnectionStatus.decodeString("")
            connectionParamName = ConnectionStatus.decodeString("")
            toStringPrefix = ConnectionStatus.decodeString("")
        }
    }
}
