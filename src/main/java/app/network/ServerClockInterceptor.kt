package app.network

import android.content.Context
import app.heartbeat.PersistClockState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Learns the server's clock from each response's `Date` header into [ServerClock] and persists
 * the server time, so a device with a wrong clock still checks certificates and dates at the
 * server's time.
 */
class ServerClockInterceptor(private val context: Context) : Interceptor {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Responses without a Date header pass through unchanged.
        val date = response.header("Date") ?: return response
        // The header is read against the time the response arrived.
        if (ServerClock.update(date, System.currentTimeMillis())) {
            // Read before launching, so the value persisted is the one just learned, not a later
            // update.
            val serverTime = ServerClock.serverTimeMs.get()
            // Runs on the IO dispatcher, off the network thread. SupervisorJob keeps one failed
            // write from cancelling the next.
            scope.launch { PersistClockState(context.applicationContext, serverTime, 1).invoke(this) }
        }
        return response
    }
}
