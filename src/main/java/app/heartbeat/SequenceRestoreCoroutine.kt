package app.heartbeat

import android.util.Log
import app.network.ServerClock
import com.brisara.player.DoohApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Startup coroutines of [DoohApplication].
 *
 * Kind 0 restores the monotonic sequence counter from the persisted preference.
 * This handles the case where the app is force-killed between flushes:
 * the preference holds the last flushed value, and the counter restarts at
 * lastFlushed + 1000.
 *
 * Kind 1 initializes the app container; any other kind restores the
 * [ServerClock] offset from the last known server time.
 */
class SequenceRestoreCoroutine(
    private val application: DoohApplication,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any {
    override suspend fun invoke(scope: CoroutineScope): Any {
        when (kind) {
            0 -> {
                return try {
                    val prefs = SequenceTracker.getSequenceDataStore(application).data.first()
                    val last = prefs[SequenceTracker.highWaterKey] ?: 0L
                    // Zero means nothing was ever flushed, and the counter keeps its initial
                    // value.
                    if (last > 0L) {
                        // Adding 1000 puts the counter past any value used since the last flush,
                        // which is fewer than 100 transitions ahead. Example: last 5200 restarts
                        // at 6200 while lastSent stays 5200.
                        val restored = last + 1000L
                        SequenceTracker.sequenceCounter.set(restored)
                        SequenceTracker.highWaterMark.set(last)
                        Log.i("HeartbeatStateHolder", "Restored sequence from $last, starting at $restored")
                    }
                    Unit
                } catch (e: Exception) {
                    Log.e("HeartbeatStateHolder", "Failed to restore sequence: ${e.message}")
                }
            }
            1 -> {
                application.container.initialize()
                return Unit
            }
            else -> {
                return try {
                    val prefs = ServerClock.getServerClockDataStore(application).data.first()
                    val last = prefs[ServerClock.lastServerTimeKey] ?: 0L
                    if (last > 0L) {
                        ServerClock.serverTimeMs.set(last)
                        val now = System.currentTimeMillis()
                        // The offset is set only when the device clock is behind the last server
                        // time; a clock ahead leaves it unchanged. Example: last 10_000_000, now
                        // 9_940_000 gives an offset of 60_000 ms, logged as 60s.
                        if (now < last) {
                            val offset = last - now
                            ServerClock.serverOffsetMs.set(offset)
                            Log.w("ServerClock", "Device clock is ${offset / 1000}s behind last known server time, using offset")
                        }
                    }
                    Unit
                } catch (e: Exception) {
                    Log.e("ServerClock", "Failed to initialize ServerClock: ${e.message}")
                }
            }
        }
    }
}
