package app.heartbeat

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import app.network.ServerClock
import kotlinx.coroutines.CoroutineScope

/**
 * Writes [value] to a data store: the heartbeat sequence when [kind] is 0,
 * otherwise the server time. A failure is logged, and the log call's result is returned.
 */
class PersistClockState(
    private val context: Context,
    private val value: Long,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    /**
     * Success returns the result of edit(); failure returns the Int from Log.e.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Any kind other than 0 is written as server time.
        return when (kind) {
            0 -> try {
                SequenceTracker.getSequenceDataStore(context)
                    .edit { prefs -> prefs[SequenceTracker.highWaterKey] = value }
            } catch (e: Exception) {
                Log.e("HeartbeatStateHolder", "Failed to persist sequence: " + e.message)
            }
            else -> try {
                ServerClock.getServerClockDataStore(context)
                    .edit { prefs -> prefs[ServerClock.lastServerTimeKey] = value }
            } catch (e: Exception) {
                Log.e("ServerClock", "Failed to persist server time: " + e.message)
            }
        }
    }
}
