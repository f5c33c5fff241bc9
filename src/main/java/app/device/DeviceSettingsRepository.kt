/*
 * Persists a device's login result and runtime limits in the device_session Preferences DataStore
 * and mirrors the parsed Session into store.mutableSession. applyLoginResponse writes a fresh
 * record to disk and to memory in one call. syncConfig and loadCachedConfig rebuild the in-memory
 * copy from disk, while stateFlow re-parses on every store change without touching memory.
 * Encrypted tokens carry the "ks1:" prefix, and a prefixed token that fails to decrypt wipes the
 * whole store. clearDeviceState and applyLoginResponse both invoke slotScheduler.
 */
package app.device

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.device.args.Session
import com.brisara.player.data.model.DeviceLoginResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/** Preferences store delegate for the Java holders (DeviceSessionStore, DataStoreKt, ServerClock). */
fun preferencesStore(name: String, handler: ReplaceFileCorruptionHandler<Preferences>?) =
    preferencesDataStore(name, handler)

/** The "device_session" store. */
val Context.dataStore: DataStore<Preferences> get() = DeviceSessionStore.getDataStore(this)

/**
 * Stores device credentials and latest runtime config in DataStore.
 *
 * The device token is kept encrypted. Missing loop, slot and heartbeat
 * values fall back to defaults when the stored config is read.
 */
class DeviceSettingsRepository(
    private val context: Context,
    private val store: AppStore,
    private val slotScheduler: () -> Unit
) {
    // Exposed as fields so the Java holders can share the same preference names.
    companion object {
        @JvmField val deviceIdKey = stringPreferencesKey("device_id")
        @JvmField val deviceTokenKey = stringPreferencesKey("device_token")
        @JvmField val loopSecondsKey = intPreferencesKey("loop_seconds")
        @JvmField val slotCountKey = intPreferencesKey("slot_count")
        @JvmField val heartbeatSecondsKey = intPreferencesKey("heartbeat_seconds")
        @JvmField val maxImageBytesKey = longPreferencesKey("max_image_bytes")
        @JvmField val maxVideoBytesKey = longPreferencesKey("max_video_bytes")
        @JvmField val orientationKey = stringPreferencesKey("orientation")
    }

    // A separate instance from store, used here only to encrypt and decrypt the token.
    private val tokenCipher = AppStore()

    /**
     * Persisted config, parsed again on every DataStore change.
     */
    val stateFlow: Flow<Session?> = context.dataStore.data.map { parseStoredConfig(it) }

    // The in-memory session wins when present, so disk is read only while it is null.
    suspend fun loadCachedConfig(): Session? {
        return store.session.value?.let { config ->
            return@let config
        } ?: run {
            // After a failed sync the value is still null, so callers get null rather than an
            // error.
            syncConfig()
            store.session.value
        }
    }

    // This clears every key in device_session, not just the token, then nulls the in-memory
    // session.
    suspend fun clearDeviceState() {
        context.dataStore.edit { it.clear() }
        store.mutableSession.value = null
        slotScheduler()
    }

    suspend fun syncConfig() {
        // Takes one snapshot, so later steps all judge the same token value.
        val preferences = context.dataStore.data.first()
        val deviceToken = preferences[deviceTokenKey]

        // An encrypted token that can no longer be decrypted: drop the stored device state.
        if (!deviceToken.isNullOrBlank() &&
            deviceToken.startsWith("ks1:") &&
            tokenCipher.decrypt(deviceToken) == null
        ) {
            clearDeviceState()
            return
        }

        // Parsing decrypts the raw token again, so a null here covers missing ids, missing byte
        // limits and undecryptable unprefixed tokens.
        parseStoredConfig(preferences).let { config ->
            if (config == null) {
                store.mutableSession.value = null
                return
            }

            // A token stored without the encrypted prefix is written back encrypted.
            if (!deviceToken.orEmpty().startsWith("ks1:")) {
                tokenCipher.encrypt(config.deviceToken).also {
                    if (it.startsWith("ks1:")) {
                        context.dataStore.edit { pref -> pref[deviceTokenKey] = it }
                    }
                }
            }

            store.mutableSession.value = config
        }
    }

    suspend fun applyLoginResponse(response: DeviceLoginResponse) {
        // Runs before the write, so the scheduler fires even if the edit below throws.
        slotScheduler()
        val token = tokenCipher.encrypt(response.deviceToken)

        context.dataStore.edit { preferences ->
            preferences.clear()
            preferences[deviceIdKey] = response.deviceId
            preferences[deviceTokenKey] = token
            preferences[loopSecondsKey] = response.config.loopSeconds.coerceAtLeast(1)
            preferences[slotCountKey] = response.config.slotCount.coerceAtLeast(1)
            preferences[heartbeatSecondsKey] = response.config.heartbeatSeconds.coerceAtLeast(15)
            preferences[maxImageBytesKey] = response.config.maxImageBytes
            preferences[maxVideoBytesKey] = response.config.maxVideoBytes
            // Normalised through fromValue so disk holds the same value that parseStoredConfig
            // reads back.
            preferences[orientationKey] = response.config.orientation.let { Orientation.fromValue(it).value }
        }

        // Memory holds the plain token while disk holds the encrypted one, and both apply the same
        // floors.
        store.mutableSession.value = Session(
            deviceId = response.deviceId,
            deviceToken = response.deviceToken,
            loopSeconds = response.config.loopSeconds.coerceAtLeast(1),
            slotCount = response.config.slotCount.coerceAtLeast(1),
            heartbeatSeconds = response.config.heartbeatSeconds.coerceAtLeast(15),
            maxImageBytes = response.config.maxImageBytes,
            maxVideoBytes = response.config.maxVideoBytes,
            orientation = response.config.orientation.let { Orientation.fromValue(it) }
        )
    }


    // A stored heartbeat of 5 becomes 15, and a missing slot count becomes 10.
    fun parseStoredConfig(preferences: Preferences): Session? {
        val deviceId = preferences[deviceIdKey]
        val rawToken = preferences[deviceTokenKey]

        if (deviceId.isNullOrBlank() || rawToken.isNullOrBlank()) {
            return null
        }

        val token = tokenCipher.decrypt(rawToken) ?: return null
        // Unlike the loop, slot and heartbeat values, the byte limits have no default, so a
        // missing one rejects the whole record.
        var maxImageBytes = preferences[maxImageBytesKey] ?: return null
        var maxVideoBytes = preferences[maxVideoBytesKey] ?: return null

        return Session(
            deviceId = deviceId,
            deviceToken = token,
            loopSeconds = (preferences[loopSecondsKey] ?: 100).coerceAtLeast(1),
            slotCount = (preferences[slotCountKey] ?: 10).coerceAtLeast(1),
            heartbeatSeconds = (preferences[heartbeatSecondsKey] ?: 60).coerceAtLeast(15),
            maxImageBytes = maxImageBytes,
            maxVideoBytes = maxVideoBytes,
            orientation = Orientation.fromValue(preferences[orientationKey])
        )
    }

}
