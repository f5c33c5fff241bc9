package ad.schedule.cache

/**
 * Result of one media download through [MediaCache].
 */
sealed class DownloadResult {
    /**
     * Every outcome keeps the URL it was for. MediaCache.download records a non-transient failure
     * in failedDownloads under this value.
     */
    abstract val remoteUrl: String
}

/** The file was already in the media folder. */
data class DownloadSuccess(override val remoteUrl: String, val localPath: String) : DownloadResult()

/** The file was downloaded now. */
data class CacheMiss(override val remoteUrl: String, val localPath: String) : DownloadResult()

/** Too little free space to download. */
data class DownloadDeferred(override val remoteUrl: String) : DownloadResult()

/** The download failed; a [transient] failure (network) is not remembered, so it is tried again. */
data class DownloadFailure @JvmOverloads constructor(
    override val remoteUrl: String,
    val message: String,
    val transient: Boolean = false,
) : DownloadResult()
