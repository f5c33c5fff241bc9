package ad.schedule.cache

import android.content.Context
import androidx.lifecycle.CoroutineBodies
import app.device2.ApiClient
import app.device2.NetworkException
import app.network.ApiErrors
import app.runner.SizeEstimator
import com.brisara.player.data.model.ScheduleResponse
import com.brisara.player.player.CachedSchedule
import com.brisara.player.player.ScheduleCacheStore
import kotlinx.coroutines.CancellationException
import retrofit2.HttpException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Fetches the day's schedule, caches its media and keeps the cached schedule with its version,
 * in memory and on disk per device.
 */
class ScheduleManager(context: Context, private val api: ApiClient, private val mediaCache: MediaCache) {

    private val cacheStore = ScheduleCacheStore(context, api.gson)

    @Volatile
    var currentSchedule: CachedSchedule? = null

    /** schedule_version of the applied schedule. */
    @Volatile
    var version: String? = null
        private set

    /** Last schedule_version a heartbeat reported while it matched. */
    @Volatile
    var lastReportedVersion: String? = null
        private set

    @Volatile
    private var deviceId: String? = null

    @Volatile
    private var incomplete = false

    /** Set while a storage or incomplete-media retry is queued; the refresh then re-applies the schedule. */
    @JvmField
    val retryPending = AtomicBoolean(false)

    @JvmField
    @Volatile
    var storageRetryAt = 0L

    @JvmField
    @Volatile
    var incompleteRetryAt = 0L

    @JvmName("fetchSchedule")
    suspend fun fetchResponse(): Result<ScheduleResponse> {
        return try {
            val response = api.deviceApi.fetchSchedule(System.currentTimeMillis())
            val data = response.data
            if (data != null) {
                Result.success(data)
            } else {
                // A response without data is a failure. A blank server message is replaced by the
                // generic text.
                Result.failure(IllegalStateException(response.message.ifBlank { "Unable to load schedule" }))
            }
        } catch (e: HttpException) {
            val failure = ApiErrors.parseFailure(e, api.gson)
            // A revoked session also wipes the stored device state, and the failure does not carry
            // the HTTP cause.
            if (failure.sessionRevoked) {
                api.sessionStore.clearDeviceState()
                return Result.failure(NetworkException(failure.toUserMessage("Device session expired")))
            }
            Result.failure(Exception(failure.toUserMessage("Unable to load schedule"), e))
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not turned into a failed Result.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** Caches the media of [response]; [onSlotReady] gets a snapshot after each position. */
    suspend fun applyResponse(response: ScheduleResponse, onSlotReady: suspend (CachedSchedule) -> Unit): ScheduleResult {
        return try {
            val session = api.sessionStore.loadCachedConfig()
            deviceId = session?.deviceId
            // The version is set before media caching starts, so it stays updated even when the
            // build below throws and incomplete is set.
            version = response.scheduleVersion
            val builder = ScheduleCacheBuilder(
                mediaCache,
                SizeEstimator { session?.maxImageBytes ?: 0L },
                SizeEstimator { session?.maxVideoBytes ?: 0L },
            )
            @Suppress("UNCHECKED_CAST")
            val cached = builder.buildCachedSchedule(
                response,
                CoroutineBodies(this, onSlotReady, null, 1) as suspend (CachedSchedule) -> Unit,
            )
            currentSchedule = cached
            applySchedule(cached)
            // incomplete is cleared only after the full build and save succeed.
            incomplete = false
            ReadyState(cached)
        } catch (e: CancellationException) {
            // Cancellation propagates and leaves incomplete unchanged.
            throw e
        } catch (e: Exception) {
            incomplete = true
            ErrorResult(e.message)
        }
    }

    /** Persists [schedule] for the current device and version. */
    fun applySchedule(schedule: CachedSchedule?) {
        // Nothing is saved until a device id is known, and nothing is saved for a null schedule.
        val id = deviceId ?: return
        cacheStore.save(id, version, schedule ?: return)
    }

    /** The schedule in memory, else the one stored for the logged-in device. */
    suspend fun cachedSchedule(): CachedSchedule? {
        currentSchedule?.let { return it }
        // Only the schedule stored for the logged-in device is used. Its id and version become
        // current along with it.
        val id = api.sessionStore.loadCachedConfig()?.deviceId ?: return null
        val stored = cacheStore.load(id) ?: return null
        deviceId = id
        version = stored.scheduleVersion
        currentSchedule = stored.cached
        return stored.cached
    }

    /**
     * A blank version counts as a change here, unlike needsScheduleRefresh. With version "v2", ""
     * gives true here but false there.
     */
    fun isVersionChanged(scheduleVersion: String?): Boolean = scheduleVersion != null && scheduleVersion != version

    fun saveVersion(scheduleVersion: String) {
        version = scheduleVersion
        // The schedule in memory is saved again under the new version.
        currentSchedule?.let { applySchedule(it) }
    }

    fun markIncomplete() {
        incomplete = true
    }

    fun restorePending() {
        retryPending.set(true)
    }

    /** Drops the in-memory schedule and the remembered download failures. */
    fun clear() {
        currentSchedule = null
        version = null
        // deviceId, incomplete and the retry fields are kept. Clearing the failures lets
        // previously failed URLs be downloaded again.
        mediaCache.failedDownloads.clear()
    }

    fun hasStorageFailure(): Boolean {
        val schedule = currentSchedule ?: return false
        return schedule.storageFull || schedule.downloadFailures.any { it.isStorageFull }
    }

    fun hasIncompleteMedia(): Boolean {
        // With no schedule in memory only the incomplete flag counts.
        val schedule = currentSchedule ?: return incomplete
        return incomplete || schedule.downloadFailures.isNotEmpty()
    }

    fun needsScheduleRefresh(scheduleVersion: String?): Boolean = !scheduleVersion.isNullOrBlank() && scheduleVersion != version

    fun updateLastReportedVersion(scheduleVersion: String) {
        lastReportedVersion = scheduleVersion
    }
}
