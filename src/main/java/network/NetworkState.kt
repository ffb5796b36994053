package network

import android.content.Context
import com.netflix.mediaclient.util.NetworkChecker

/** Whether the device has a network now. */
class NetworkState(private val context: Context) {
    val isConnected: Boolean get() = NetworkChecker.isConnected(context)
}
