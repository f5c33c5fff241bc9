/*
 * Holds one date's cached schedule: its slot positions, download failures and whether storage ran
 * full.
 */
package com.brisara.player.player

data class CachedSchedule(
    val date: String,
    val playbackImageUrl: String,
    val playbackFallbackLocalPath: String?,
    val positions: List<CachedSchedulePosition>,
    val downloadFailures: List<MediaDownloadFailure> = emptyList(),
    val storageFull: Boolean = false
)
