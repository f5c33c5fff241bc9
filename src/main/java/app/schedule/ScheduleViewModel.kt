/*
 * Holds the schedule screen state as a StateFlow and moves it through loading, caching, error,
 * idle, media-unavailable, storage-full and playable states as schedules are fetched or restored
 * from the local cache. fetchSchedule fetches a response and compares it with the cached schedule.
 * If it differs, the response is applied through scheduleManager, and notifySlotReady can publish
 * partial progress while caching runs. resolveState and restoreFromCache turn a cached schedule
 * plus the session's loop length and slot count into playable items. They then start
 * playbackController from its existing position or from a slot index stored for the device and the
 * current date. Coroutines started in init, onActivityStarted and requestRefresh run in
 * viewModelScope, so they are cancelled when the ViewModel is cleared.
 */
package app.schedule

import android.util.Log
import ad.schedule.cache.CacheMaintenanceCoroutine
import ad.schedule.cache.ErrorResult
import ad.schedule.cache.NoCache
import ad.schedule.cache.Pending
import ad.schedule.cache.PlaybackConfig
import ad.schedule.cache.ScheduleCache2
import ad.schedule.cache.ReadyState
import ad.schedule.cache.ScheduleManager
import ad.schedule.cache.ScheduleRefreshGate
import ad.schedule.cache.Skipped
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.device.LastSlotStore
import app.network.ApiErrors
import com.brisara.player.data.model.ScheduleResponse
import com.brisara.player.player.CachedSchedule
import com.brisara.player.player.CachedSchedulePosition
import ad.schedule.cache.AdPlaybackItem
import app.logging.TimeFormats
// This file's names for the screen states: nothing to play, media assigned but none cached, caching.
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.device2.ApiClient
import app.device2.NetworkException

// The stored session, under the names this file reads it by.
private val ApiClient.sessions get() = sessionStore
/**
 * Only forwards to loadCachedConfig, whose result is nullable, which is why every caller below
 * handles a missing session.
 */
private suspend fun app.device.DeviceSettingsRepository.loadSession() = loadCachedConfig()

/**
 * sessionRepository is optional: when it is null, no persisted slot is ever read and the second
 * coroutine in init is not launched.
 */
class ScheduleViewModel(
    internal val scheduleManager: ScheduleManager,
    internal val deviceRepository: ApiClient,
    internal val sessionRepository: LastSlotStore?,
    val playbackController: ScheduleCache2
) : ViewModel() {

    // Starts at LoadingState; it is internal so code elsewhere in the module can set it, while
    // observers read uiState.
    internal val _uiState = MutableStateFlow<ScheduleState>(LoadingState)
    val uiState: StateFlow<ScheduleState> = _uiState.asStateFlow()
    // A null storeAdapter value is read throughout as no playback in progress, and it decides
    // between refreshing items in place and restarting from a persisted slot.
    val playbackState = playbackController.storeAdapter
    val scheduleCache get() = playbackController

    internal val refreshMutex = Mutex()
    // Slot-ready callbacks run while a load or refresh holds refreshMutex, so they take their own.
    private val slotReadyMutex = Mutex()
    // Holds the job of the first coroutine launched in init; it is internal so it can be reached
    // from elsewhere in the module.
    internal var refreshJob: Job? = null

    init {
        // Each refresh signal of the gate runs a ScheduleCleanupTask on the IO dispatcher.
        @Suppress("UNCHECKED_CAST")
        ScheduleRefreshGate.refreshSignals
            .onEach(CacheMaintenanceCoroutine(this, null, 2) as suspend (String) -> Unit)
            .launchIn(viewModelScope)

        refreshJob?.cancel()
        // Runs on viewModelScope's main-thread dispatcher, unlike the IO coroutine below.
        refreshJob = viewModelScope.launch {
            MidnightRolloverCoroutine(1, this@ScheduleViewModel).run()
        }

        sessionRepository?.let {
            // Launched only when a LastSlotStore was supplied.
            viewModelScope.launch(Dispatchers.IO) {
                MidnightRolloverCoroutine(2, this@ScheduleViewModel).run()
            }
        }
    }

    // Clears the controller when the ViewModel is cleared, at the same point the framework cancels
    // viewModelScope.
    override fun onCleared() {
        playbackController.clear()
    }

    // Used only for non-forced refreshes. It publishes a state only when storage is not full and
    // the partly cached schedule already builds at least one item, so the screen can leave
    // CachingImages once a first slot is ready. Without a stored session it uses 100 seconds and
    // 10 slots.
    private suspend fun notifySlotReady(cached: CachedSchedule) {
        if (cached.storageFull) return
        val session = deviceRepository.sessions.loadSession()
        val config = PlaybackConfig(
            loopSeconds = session?.loopSeconds ?: 100,
            slotCount = session?.slotCount ?: 10
        )
        if (AdPlaybackItem.fromSchedule(cached, config).isEmpty()) return
        // resolveState rebuilds the items and may start or refresh playback as a side effect, not
        // just compute a state.
        _uiState.value = resolveState(cached)
        Log.i("DoohSchedule", "slot-ready positions=${cached.positions.map { it.slotIndex }}")
    }

    // Maps a cached schedule to a screen state while also driving playbackController: it clears it
    // when storage is full or no slot plays, refreshes its items when it already has a position,
    // and otherwise restarts it. Example: with no session, config is 100 seconds and 10 slots;
    // with no items and no unpaused position holding media, the result is IdleState.
    private suspend fun resolveState(cached: CachedSchedule): ScheduleState {
        if (cached.storageFull) {
            playbackController.clear()
            return StorageFullState
        }
        val session = deviceRepository.sessions.loadSession()
        val config = PlaybackConfig(
            loopSeconds = session?.loopSeconds ?: 100,
            slotCount = session?.slotCount ?: 10
        )
        val slots = AdPlaybackItem.fromSchedule(cached, config)
        
        if (slots.isEmpty()) {
            playbackController.clear()
            // With no playable slots, the result is MediaUnavailableState if some unpaused position
            // still has media assigned, otherwise IdleState.
            return if (cached.positions.any { !it.isPaused && it.hasAssignedMedia }) {
                MediaUnavailableState
            } else {
                IdleState
            }
        }

        // When playback already has a position, refreshItems is used and no persisted slot is
        // read.
        val canResume = playbackController.storeAdapter.value != null
        if (canResume) {
            playbackController.refreshItems(viewModelScope, cached, config)
            return PlayableState(cached, config, false)
        }

        // Load the persisted slot position when no in-memory position is available
        val persistedSlot = loadPersistedSlot()
        if (persistedSlot != null) {
            Log.i("DoohSchedule", "Resuming playback from persisted slot $persistedSlot")
        }
        // lastKnownIndex is null when there is no store, no session, no device id or nothing saved
        // for today.
        playbackController.refreshFrom(
            scope = viewModelScope,
            cached = cached,
            config = config,
            lastKnownIndex = persistedSlot
        )
        return PlayableState(cached, config, false)
    }

    // forceRefresh keeps current playback and suppresses slot progress; isRetry forces a re-apply
    // even when nothing changed and marks the schedule incomplete again if the attempt fails.
    suspend fun fetchSchedule(forceRefresh: Boolean, isRetry: Boolean) {
        val scheduleResponse = scheduleManager.fetchResponse().getOrElse { error ->
            if (isRetry) {
                scheduleManager.markIncomplete()
            }
            // Treated as an expired session: no cached fallback is tried.
            if (error is NetworkException) {
                _uiState.value = LoadErrorState(error.message ?: "Session expired", isSessionExpired = true)
                return
            }
            // Any other fetch failure falls back to the cache; the error is shown only if nothing
            // could be restored.
            val restored = restoreFromCache(allowFallback = true)
            if (!restored) {
                _uiState.value = LoadErrorState(
                    ApiErrors.safeMessage(error.message, "Unable to load schedule. Please check connection.")
                )
            }
            return
        }

        val cachedSchedule = scheduleManager.cachedSchedule()
        // The response must be applied when there is no cache, the cache date differs from today,
        // the version changed, or the response has a non-blank playback image differing after
        // trimming. Example: a cache from the previous day with the same version still gives true;
        // a blank image URL never counts as a change.
        val playbackChanged = cachedSchedule == null ||
            cachedSchedule.date != TimeFormats.currentDateString() ||
            scheduleManager.isVersionChanged(scheduleResponse.scheduleVersion) ||
            (scheduleResponse.resolvedPlaybackImageUrl().trim().let { url ->
                url.isNotBlank() && url != cachedSchedule.playbackImageUrl.trim()
            })
        val shouldSync = playbackChanged || isRetry
        Log.i("DoohSchedule", "GET schedule version=${scheduleResponse.scheduleVersion} recache=$shouldSync incompleteRetry=$isRetry")

        // Nothing changed: only the version is saved, and the cache is resolved again only when
        // nothing is playing.
        if (!shouldSync) {
            scheduleResponse.scheduleVersion?.let(scheduleManager::saveVersion)
            if (cachedSchedule != null && playbackController.storeAdapter.value == null) {
                _uiState.value = resolveState(cachedSchedule)
            }
            return
        }

        // Without a forced refresh, playback is stopped and the UI passes through LoadingState to
        // CachingImages before the new response is applied.
        if (!forceRefresh) {
            playbackController.clear()
            _uiState.value = LoadingState
            _uiState.value = CachingImages
        }

        // A forced refresh keeps the current playback, so slot progress is not published
        val onSlotReady: suspend (CachedSchedule) -> Unit = if (forceRefresh) {
            { }
        } else {
            { cached ->
                slotReadyMutex.withLock {
                    notifySlotReady(cached)
                }
            }
        }
        val applyResult = scheduleManager.applyResponse(scheduleResponse, onSlotReady)

        // Idle and storage-full states always replace the screen; any other state is published
        // only when playable or when the controller reports no playback.
        when (applyResult) {
            is ReadyState -> {
                val cached = applyResult.cache
                Log.i("DoohSchedule", "cached ${cached.positions.size} slots version=${scheduleResponse.scheduleVersion}")
                val state = resolveState(cached)
                if (state is IdleState || state is StorageFullState) {
                    playbackController.clear()
                    _uiState.value = state
                } else if (state is PlayableState || playbackController.storeAdapter.value == null) {
                    _uiState.value = state
                }
            }
            is ErrorResult -> {
                if (isRetry) {
                    scheduleManager.markIncomplete()
                }
                val restored = restoreFromCache(allowFallback = true)
                if (!restored && playbackController.storeAdapter.value == null) {
                    _uiState.value = LoadErrorState(
                        ApiErrors.safeMessage(applyResult.message, "Failed to cache images")
                    )
                }
            }
            // These leave the state unchanged, which after a non-forced refresh is CachingImages
            // or whatever notifySlotReady last set.
            Pending,
            Skipped,
            NoCache -> Unit
        }
    }

    // Returns true only when it published StorageFullState or PlayableState. Unlike resolveState
    // it applies no session defaults, so with no stored session, or with no items, it returns
    // false. allowFallback is passed into PlayableState and logged.
    suspend fun restoreFromCache(allowFallback: Boolean): Boolean {
        val cached = scheduleManager.cachedSchedule() ?: return false
        if (cached.storageFull) {
            playbackController.clear()
            _uiState.value = StorageFullState
            return true
        }

        val session = deviceRepository.sessions.loadSession() ?: return false
        val config = PlaybackConfig(session.loopSeconds, session.slotCount)

        val slots = AdPlaybackItem.fromSchedule(cached, config)
        if (slots.isEmpty()) return false

        // Restore persisted slot position when controller is not already playing
        if (playbackController.storeAdapter.value == null) {
            val persistedSlot = loadPersistedSlot()
            if (persistedSlot != null) {
                Log.i("DoohSchedule", "Restoring from cache with persisted slot $persistedSlot")
            }
            playbackController.refreshFrom(
                scope = viewModelScope,
                cached = cached,
                config = config,
                lastKnownIndex = persistedSlot
            )
        }
        // Published even when the controller was already playing, in which case its position is
        // left as it was.
        _uiState.value = PlayableState(cached, config, allowFallback)
        if (allowFallback) {
            Log.w("DoohSchedule", "Refresh failed, playing from cached fallback")
        }
        return true
    }

    // Looks up the slot stored under the device id and today's date string; any missing link in
    // that chain yields null.
    private suspend fun loadPersistedSlot(): Int? {
        val store = sessionRepository ?: return null
        val session = deviceRepository.sessions.loadSession() ?: return null
        val deviceId = session.deviceId ?: return null
        val today = TimeFormats.currentDateString()
        return store.resumeSlot(deviceId, today)
    }

    /** Resumes the rotation paused when the activity stopped. */
    fun onActivityStarted() {
        viewModelScope.launch {
            MidnightRolloverCoroutine(0, this@ScheduleViewModel).run()
        }
    }

    // Each call launches its own coroutine on Dispatchers.IO, so overlapping calls are not merged
    // here.
    fun requestRefresh() {
        viewModelScope.launch(Dispatchers.IO) {
            ScheduleLoadTask(this@ScheduleViewModel)()
        }
    }
}
