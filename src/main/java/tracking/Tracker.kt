package tracking

import com.netflix.cl.Logger

/** The client-log tracker: [flush] sends what the logger holds. */
class Tracker private constructor() {
    fun flush() = Logger.flush()

    companion object {
        @JvmStatic
        val instance = Tracker()
    }
}
