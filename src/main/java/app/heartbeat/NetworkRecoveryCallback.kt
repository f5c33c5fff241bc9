/*
 * Reacts to connectivity changes for the heartbeat service: a network becoming available restarts
 * the realtime client, wakes the service and broadcasts a network-available intent, while a lost
 * network is only logged.
 */
package app.heartbeat

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brisara.player.DoohApplication
import com.brisara.player.service.HeartbeatService

class NetworkRecoveryCallback(
    private val service: HeartbeatService
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        Log.i("HeartbeatService", "Network available, triggering recovery")
        val app = service.application as DoohApplication
        app.container.realtimeClient.start()
        HeartbeatService.wake(service.applicationContext)
        // LocalBroadcastManager delivers this only to receivers registered in this process.
        LocalBroadcastManager.getInstance(service.applicationContext)
            .sendBroadcast(Intent("com.brisara.player.action.NETWORK_AVAILABLE"))
    }

    override fun onLost(network: Network) {
        Log.i("HeartbeatService", "Network lost")
    }
}
