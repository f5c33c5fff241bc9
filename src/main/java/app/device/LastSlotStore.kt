/*
 * Keeps two small on-device records: the mount orientation with its portrait side in the
 * mount_orientation store, and a playback checkpoint in the last_slot store. saveMount and
 * loadMount round-trip the mount, accepting several spellings of the right-hand side when reading.
 * saveSlot writes device, date and slot index together, and resumeSlot returns the index only when
 * both device and date match the caller's.
 */
package app.device

import ad.schedule.cache.HexFormatter
import android.content.Context
import android.util.Log
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.device.args.Device
import kotlinx.coroutines.flow.first

@Suppress("UNCHECKED_CAST")
val Context.lastSlotDataStore: DataStore<Preferences> by preferencesDataStore("last_slot", ReplaceFileCorruptionHandler(HexFormatter(3) as (CorruptionException) -> Preferences))

/** The "mount_orientation" store, held by DataStoreKt. */
val Context.mountDataStore: DataStore<Preferences> get() = DataStoreKt.getMountOrientationDataStore(this)

/**
 * Each call reads the current store value with first(), so results are never cached between calls.
 */
class LastSlotStore(val context: Context) {
    companion object {
        private const val TAG = "LastSlotStore"

        private val deviceIdKey = stringPreferencesKey("device_id")
        private val dateKey = stringPreferencesKey("date")
        private val slotIndexKey = intPreferencesKey("slot_index")
        @JvmField val mountOrientationKey = stringPreferencesKey("mount_orientation")
        @JvmField val portraitMountSideKey = stringPreferencesKey("portrait_mount_side")
    }

    /**
     * Reads the persisted mount orientation and, for portrait, the mount side.
     * Returns null when nothing or an unknown orientation is stored.
     */
    suspend fun loadMount(): Device? {
        val prefs = context.mountDataStore.data.first()
        // Trimming and lowercasing lets " Portrait " match, and any other value yields null
        // instead of a default.
        val raw = prefs[mountOrientationKey]?.trim()?.lowercase() ?: return null
        val orientation = when (raw) {
            Orientation.PORTRAIT.value -> Orientation.PORTRAIT
            Orientation.LANDSCAPE.value -> Orientation.LANDSCAPE
            else -> return null
        }
        val side = if (orientation == Orientation.PORTRAIT) {
            // Any unrecognised or missing side falls back to TOP_LEFT, so "right" reads as
            // TOP_RIGHT but "left" or null reads as TOP_LEFT.
            when (prefs[portraitMountSideKey]?.trim()?.lowercase()) {
                "top_right", "right", "cw", "portrait_right" -> PortraitSide.TOP_RIGHT
                else -> PortraitSide.TOP_LEFT
            }
        } else {
            // Landscape ignores any stored side, so a leftover portrait side has no effect.
            PortraitSide.TOP_LEFT
        }
        return Device(orientation = orientation, portraitSide = side)
    }

    suspend fun saveMount(device: Device) {
        context.mountDataStore.edit { prefs ->
            prefs[mountOrientationKey] = device.orientation.value
            // Landscape saves leave the previous side key in place, and loadMount ignores it for
            // that orientation.
            if (device.orientation == Orientation.PORTRAIT) {
                prefs[portraitMountSideKey] = when (device.portraitSide) {
                    PortraitSide.TOP_RIGHT -> "top_right"
                    PortraitSide.TOP_LEFT -> "top_left"
                }
            }
        }
    }

    /** Records the slot now playing, for [resumeSlot] after a restart on the same day. */
    suspend fun saveSlot(deviceId: String, date: String, slotIndex: Int) {
        // All three keys are written in one edit, so a reader never sees a mix of two checkpoints.
        context.lastSlotDataStore.edit { prefs ->
            prefs[deviceIdKey] = deviceId
            prefs[dateKey] = date
            prefs[slotIndexKey] = slotIndex
        }
    }

    /**
     * Returns the persisted slot index for [deviceId] on [date], or null if:
     * - No prior slot was persisted.
     * - The persisted checkpoint belongs to a different device.
     * - The persisted checkpoint is from a different day.
     */
    suspend fun resumeSlot(deviceId: String, date: String): Int? {
        val prefs = context.lastSlotDataStore.data.first()
        // If any of the three keys is absent, there is no checkpoint and the method returns null.
        val storedDeviceId = prefs[deviceIdKey] ?: return null
        val storedDate = prefs[dateKey] ?: return null
        val storedSlot = prefs[slotIndexKey] ?: return null

        if (storedDeviceId != deviceId) {
            Log.d(TAG, "Ignoring persisted slot: different device ($storedDeviceId != $deviceId)")
            return null
        }
        // Dates are compared as plain strings, so callers must pass the same format that saveSlot
        // received.
        if (storedDate != date) {
            Log.d(TAG, "Ignoring persisted slot: different date ($storedDate != $date)")
            return null
        }

        Log.i(TAG, "Resuming from persisted slot $storedSlot")
        return storedSlot
    }
}
