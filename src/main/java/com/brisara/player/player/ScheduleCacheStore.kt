package com.brisara.player.player

import android.content.Context
import com.google.gson.Gson

internal class ScheduleCacheStore(
    private val context: Context,
    gson: Gson
) {
    /**
     * Ties a cached schedule to its device and version, so stored data can be matched against the
     * current device and schedule.
     */
    data class PersistedSchedule(
        val deviceId: String,
        val scheduleVersion: String?,
        val cached: CachedSchedule
    )

}
