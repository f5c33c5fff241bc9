package ad.schedule.cache

/** Result of one media download through [MediaCache]. */
sealed class DownloadResult {
    abstract val remoteUrl: String
}

/** The file was already in the media folder. */
data class CacheHit(override val remoteUrl: String, val localPath: String) : DownloadResult()

/** The file was downloaded now. */
data class CacheMiss(override val remoteUrl: String, val localPath: String) : DownloadResult()

/** Too little free space to download. */
data class StorageFull(override val remoteUrl: String) : DownloadResult()

/** The download failed; a [transient] failure (network) is not remembered, so it is tried again. */
data class DownloadFailed @JvmOverloads constructor(
    override val remoteUrl: String,
    val message: String,
    val transient: Boolean = false,
) : DownloadResult()
