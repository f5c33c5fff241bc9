package app.heartbeat

import android.util.Log
import ad.schedule.cache.ScheduleRefreshGate
import app.device2.NetworkException
import app.logging.TimeFormats
import com.brisara.player.DoohApplication
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.sync.Mutex

/** Sends the device heartbeat. A heartbeat already in flight
 *  coalesces the request into one immediate follow-up send, so slot
 *  data changed mid-send is reported right behind the attempt in progress and
 *  rapid triggers can never run two sends concurrently. */
object HeartbeatSender {

    private val mutex = Mutex()
    // Set by a caller that finds the mutex taken; the holder then sends once more.
    private val pendingAfterMutex = AtomicBoolean(false)

    /** Throws [NetworkException] from the heartbeat call; returns whether the last
     *  heartbeat was sent, or false when another send was in progress. */
    suspend fun sendHeartbeat(app: DoohApplication): Boolean {
        // A caller finding a send in progress only raises the flag and returns false; the holder
        // picks it up.
        if (!mutex.tryLock()) {
            pendingAfterMutex.set(true)
            return false
        }
        return try {
            var sent: Boolean
            do {
                // The flag is cleared before each send, so a trigger arriving during the send
                // forces exactly one more pass; triggers arriving together collapse into one.
                pendingAfterMutex.set(false)
                // NetworkException propagates from postHeartbeat
                sent = postHeartbeat(app)
            } while (pendingAfterMutex.get())
            sent
        } finally {
            // Released in finally, so a NetworkException leaves the sender usable for the next
            // trigger.
            mutex.unlock()
        }
    }

    /** Throws [NetworkException] on a failed heartbeat call; returns whether the heartbeat was sent. */
    suspend fun postHeartbeat(app: DoohApplication): Boolean {
        // With no stored credentials nothing is sent and the result is false, not an error.
        if (app.container.deviceSettings.loadCachedConfig() == null) {
            return false
        }
        val slot = SequenceTracker.snapshotRef.get()
        val result = app.container.api.sendHeartbeat(
            if (slot.currentlyShowingSlot < 0) 0 else slot.currentlyShowingSlot,
            slot.currentlyShowingImage,
            TimeFormats.currentIsoTimestamp(),
            "1.0.0",
            // An item without booking or media id reports them empty (the call takes no nulls).
            slot.currentlyShowingBookingId.orEmpty(),
            slot.currentlyShowingMediaId.orEmpty(),
            slot.playbackStatus,
            slot.sequence,
        )
        if (result.isSuccess) {
            val hb = result.getOrThrow()
            // Schedule recovery is driven by heartbeat.schedule_version.
            app.container.scheduleManager.apply {
                val scheduleVersion = hb.scheduleVersion
                val known = lastReportedVersion
                // A version mismatch queues a schedule refresh and leaves the shadow version alone
                // until a later heartbeat matches.
                val refresh = needsScheduleRefresh(scheduleVersion)
                Log.i("DoohSchedule", "heartbeat schedule_version=$scheduleVersion known=$known refresh=$refresh")
                if (refresh) {
                    Log.i("DoohSchedule", "refresh queued=${ScheduleRefreshGate.requestRefreshIfIdle(scheduleVersion ?: "")} for $scheduleVersion")
                } else {
                    // Heartbeat sent with matching version — advance shadow
                    scheduleVersion?.let { updateLastReportedVersion(it) }

                    // Storage recovery: queue a retry while a storage failure is recorded.
                    if (hasStorageFailure()) {
                        // forceRefreshing is raised before queuing so the queued refresh sees it;
                        // when the bus refuses, it is lowered and the retry time recorded instead.
                        retryPending.set(true)
                        val queued = ScheduleRefreshGate.requestRefreshIfIdle("storage:${scheduleVersion ?: ""}")
                        Log.i("DoohSchedule", "storage recovery retry queued=$queued")
                        if (!queued) {
                            retryPending.set(false)
                            storageRetryAt = System.currentTimeMillis()
                        }
                    } else if (hasIncompleteMedia()) {
                        retryPending.set(true)
                        val queued = ScheduleRefreshGate.requestRefreshIfIdle("incomplete:${scheduleVersion ?: ""}")
                        Log.i("DoohSchedule", "incomplete media retry queued=$queued for $scheduleVersion")
                        if (!queued) {
                            retryPending.set(false)
                            incompleteRetryAt = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
        val error = result.exceptionOrNull()
        // Only NetworkException is rethrown; other failures are reported as false.
        if (error is NetworkException) {
            throw error
        }
        return result.isSuccess
    }
}
