package com.brisara.player.player

import android.content.Context
import com.google.gson.Gson
import java.io.File

class ScheduleCacheStore(
    private val context: Context,
    private val gson: Gson
) {
    private val file: File
        get() = File(context.filesDir, "schedule_cache.json")

    /**
     * Ties a cached schedule to its device and version, so stored data can be matched against the
     * current device and schedule.
     */
    data class PersistedSchedule(
        val deviceId: String,
        val scheduleVersion: String?,
        val cached: CachedSchedule
    )

    /** Writes the schedule through a temporary file, so a crash never leaves half a file. */
    fun save(deviceId: String, scheduleVersion: String?, cached: CachedSchedule) {
        val temp = File(file.path + ".tmp")
        temp.writeText(gson.toJson(PersistedSchedule(deviceId, scheduleVersion, cached)))
        if (!temp.renameTo(file)) {
            file.delete()
            temp.renameTo(file)
        }
    }

    /** The stored schedule of [deviceId]; null when there is none, it is unreadable or of another device. */
    fun load(deviceId: String): PersistedSchedule? {
        val stored = try {
            gson.fromJson(file.takeIf { it.isFile }?.readText() ?: return null, PersistedSchedule::class.java)
        } catch (e: Exception) {
            return null
        }
        return stored?.takeIf { it.deviceId == deviceId && it.cached != null }
    }

    fun clear() {
        file.delete()
    }
}
