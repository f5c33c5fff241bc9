/*
 * Records one failed download, with an optional slot, a fallback flag and a storage-full flag.
 */
package com.brisara.player.player

data class MediaDownloadFailure(
    val slotIndex: Int?,
    val remoteUrl: String,
    val message: String,
    val fellBackToDefault: Boolean,
    val isStorageFull: Boolean = false
)
