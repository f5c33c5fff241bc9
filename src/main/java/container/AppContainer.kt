package container

import ad.schedule.cache.CacheMaintenanceCoroutine
import ad.schedule.cache.MediaCache
import ad.schedule.cache.ScheduleManager
import app.device.AppStore
import app.device.DeviceSettingsRepository
import app.device.LastSlotStore
import app.device.Session
import app.device2.ApiClient
import app.network.DeviceApi
import app.network.GsonProvider
import app.network.RetrofitClientFactory
import app.runner.StatusListener
import app.schedule.RefreshListener
import androidx.lifecycle.AppTaskCoroutine
import com.brisara.player.BuildConfig
import com.brisara.player.DoohApplication
import com.brisara.player.data.realtime.RealtimeStatus
import com.brisara.player.data.realtime.ScreenHealthWebSocketClient
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's shared objects, built once in DoohApplication.onCreate and read as
 * `(application as DoohApplication).container`.
 */
@Suppress("UNCHECKED_CAST")
class AppContainer(app: DoohApplication) {
    private val context = app.applicationContext
    private val appScope = app.scope

    // In-memory session holder (AppStore kind 1); DeviceSettingsRepository writes it.
    private val sessionHolder = AppStore(1)

    /** The logged-in session, null when there is none. */
    val session: StateFlow<Session?> get() = sessionHolder.session

    val gson: Gson = GsonProvider.gson

    /**
     * The lambdas read session.value on every call, so requests carry whichever session is
     * current, and null before login.
     */
    val okHttpClient: OkHttpClient = RetrofitClientFactory.create(
        BuildConfig.API_BASE_URL,
        { session.value?.deviceToken },
        { session.value?.deviceId },
        context,
    )

    val deviceApi: DeviceApi = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(DeviceApi::class.java)

    // A login or a logout drops the schedule state of the previous session.
    val deviceSettings: DeviceSettingsRepository = DeviceSettingsRepository(context, sessionHolder) { scheduleManager.clear() }

    val api: ApiClient = ApiClient(deviceApi, deviceSettings, gson)

    /** Mount orientation store and last-slot checkpoint. */
    val lastSlotStore: LastSlotStore = LastSlotStore(context)

    val mediaCache: MediaCache = MediaCache(context, okHttpClient)

    /**
     * Needs api and mediaCache in its initializer, so they must stay declared above it.
     */
    val scheduleManager: ScheduleManager = ScheduleManager(context, api, mediaCache)

    val realtimeClient: ScreenHealthWebSocketClient = ScreenHealthWebSocketClient(okHttpClient, gson)

    private val initLock = Mutex()
    private var initialized = false

    /**
     * Loads the stored session into [session]. Runs once; later calls wait for the first to finish.
     */
    suspend fun initialize() {
        initLock.withLock {
            if (initialized) return
            deviceSettings.syncConfig()
            // Realtime link: a PURGE or a changed PONG version forces a schedule refresh, the PONG's
            // version goes to the PONG recovery task, and the link stays up while a session exists
            // (collectLatest cancels keepConnected on logout or a new session).
            realtimeClient.refreshListener.set(RefreshListener {
                appScope.launch(block = CacheMaintenanceCoroutine(null, null, 1) as suspend CoroutineScope.() -> Unit)
            })
            realtimeClient.statusListener.set(StatusListener { value ->
                if (value !is RealtimeStatus) {
                    appScope.launch(block = AppTaskCoroutine(this, value as String?, null, 4) as suspend CoroutineScope.() -> Unit)
                }
            })
            appScope.launch {
                session.collectLatest { current -> if (current != null) realtimeClient.keepConnected(current.deviceId, current.deviceToken) }
            }
            // Set only at the end, so if syncConfig throws, the lock is released and the next call
            // runs everything again.
            initialized = true
        }
    }
}
