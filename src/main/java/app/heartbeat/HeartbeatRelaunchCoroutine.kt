package app.heartbeat

import android.util.Log
import app.device2.NetworkException
import app.launch.RelaunchFlags
import com.brisara.player.DoohApplication
import com.brisara.player.service.HeartbeatService
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutines of [HeartbeatService]. Kind 0 sends one heartbeat and shuts the
 * service down on [NetworkException]; any other kind relaunches the player when
 * the device still has credentials.
 */
class HeartbeatRelaunchCoroutine(
    private val service: HeartbeatService,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                try {
                    // A NetworkException from the heartbeat shuts the service down rather than
                    // retrying.
                    HeartbeatSender.sendHeartbeat(service.application as DoohApplication)
                } catch (e: NetworkException) {
                    HeartbeatService.shutdown(service)
                }
            }
            else -> {
                val app = service.application as DoohApplication
                // The in-memory credentials are preferred; the store is read only when none are
                // held, and without either the player is not relaunched.
                val credentials = app.container.session.value
                    ?: app.container.deviceSettings.loadCachedConfig()
                if (credentials != null) {
                    Log.i("HeartbeatService", "Relaunching player after process death")
                    // The flag is set before relaunching so the started player can tell it follows
                    // a process death.
                    RelaunchFlags.afterProcessDeath = true
                    android.support.v4.media.session.RelaunchHelper.bringToFront(service.applicationContext)
                    HeartbeatService.wake(service.applicationContext)
                }
            }
        }
    }
}
