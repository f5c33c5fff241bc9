/*
 * Pairs a remote media URL with its local copy and metadata; when no type was stored, it is
 * resolved from the MIME type, local path (empty if null) and URL.
 */
package com.brisara.player.player

import ad.schedule.cache.AdMediaTypes
import java.io.File

data class CachedMedia(
    val remoteUrl: String,
    val localPath: String?,
    val mediaId: String? = null,
    val mediaType: AdMediaType? = null,
    val mimeType: String? = null,
    val durationSeconds: Double? = null,
    val errorMessage: String? = null
) {
    /**
     * True only when a path is set and that file exists with at least one byte, so an empty
     * download counts as not cached.
     */
    val isCached: Boolean
        get() = !localPath.isNullOrBlank() && File(localPath).let { it.exists() && it.length() > 0L }

    fun resolvedMediaType(): AdMediaType =
        mediaType ?: AdMediaTypes.resolveMediaType(
            null,
            mimeType,
            localPath.orEmpty(),
            remoteUrl
        )
}
