package ad.schedule.cache

import android.content.Context
import android.os.StatFs
import androidx.lifecycle.AppTaskCoroutine
import com.brisara.player.player.AdMediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

/**
 * The media folder: files are stored as `sha256(trimmed url).ext`, partial downloads as
 * `<file>.download`.
 */
class MediaCache(context: Context, private val client: OkHttpClient) {

    @JvmField
    val mediaDir: File = File(context.filesDir, "media")

    @JvmField
    val apiConfig: ApiConfig = ApiConfig()

    /** Trimmed URL to the last error; such a URL is not downloaded again until this is cleared. */
    @JvmField
    val failedDownloads: MutableMap<String, String> = ConcurrentHashMap()

    /** Free bytes on the media folder's volume; StatFs, or the file system's figure where StatFs knows no volume. */
    fun availableBytes(): Long {
        // StatFs needs a path that exists, so before the folder is created its parent's volume is
        // asked instead.
        val dir = if (mediaDir.exists()) mediaDir else mediaDir.parentFile ?: mediaDir
        val stat = StatFs(dir.path)
        return if (stat.totalBytes > 0L) stat.availableBytes else dir.usableSpace
    }

    /** The cached file of [url], or null when it is missing or empty. */
    fun findCachedFile(url: String, type: AdMediaType?): File? {
        // The name is the hash of the trimmed URL plus the extension, so surrounding spaces do not
        // change the file. A zero-length file counts as missing.
        val file = File(mediaDir, fileNameFor(url) + "." + extensionFor(url, type))
        return if (file.isFile && file.length() > 0L) file else null
    }

    /** Creates the media folder and deletes partial downloads left over. */
    suspend fun prepare() {
        withContext(Dispatchers.IO) {
            mediaDir.mkdirs()
            @Suppress("UNCHECKED_CAST")
            (CacheMaintenanceCoroutine(this@MediaCache, null, 0) as suspend CoroutineScope.() -> Any?)(this)
        }
    }

    /** Deletes every media file that none of [urls] maps to. */
    suspend fun evictUnreferenced(urls: Collection<String>) {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, AppTaskCoroutine(urls, this, null, 1) as suspend CoroutineScope.() -> Any?)
    }

    suspend fun download(remoteUrl: String, expectedMediaType: AdMediaType?): DownloadResult {
        @Suppress("UNCHECKED_CAST")
        val result = withContext(
            Dispatchers.IO,
            MediaDownloadCoroutine(remoteUrl, this, expectedMediaType, null) as suspend CoroutineScope.() -> Any?,
        ) as DownloadResult
        // Transient failures and blank URLs are not remembered, so the next call tries them again.
        // The key is the URL carried by the result.
        if (result is DownloadFailure && !result.transient && remoteUrl.isNotBlank()) {
            failedDownloads[result.remoteUrl] = result.message
        }
        return result
    }

    companion object {
        private val VALID_EXTENSION = Regex("[a-z0-9]{1,5}")

        @JvmStatic
        fun fileNameFor(url: String): String = sha256Hex(url.trim())

        /** The extension of the URL's path, else mp4 for a video and jpg for an image. */
        @JvmStatic
        fun extensionFor(url: String, type: AdMediaType?): String {
            // A string that is not an HTTP(S) URL has its query cut off by hand, so the query
            // never ends up in the extension.
            val path = url.trim().toHttpUrlOrNull()?.encodedPath ?: url.trim().substringBefore('?')
            // With no dot in the last segment this is "", which fails the regex and falls back to
            // mp4 or jpg.
            val extension = path.substringAfterLast('/').substringAfterLast('.', "").lowercase()
            if (VALID_EXTENSION.matches(extension)) return extension
            return if (type == AdMediaType.VIDEO) "mp4" else "jpg"
        }

        @JvmStatic
        fun sha256Hex(value: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
            // SHA-256 yields 32 bytes. Each byte is turned into text by the formatter, and the
            // pieces are joined with no separator.
            val format = HexFormatter(0)
            return digest.joinToString("") { format.invoke(it) as String }
        }

        /** Fetches [request] into [targetFile], trying up to [maxAttempts] times; throws on failure. */
        @JvmStatic
        fun download(
            cache: MediaCache,
            request: Request,
            url: String,
            targetFile: File,
            maxAttempts: Int,
            type: AdMediaType?,
        ): DownloadResult {
            // The body goes to a side file and is renamed only once complete. A broken transfer
            // therefore never leaves a truncated file under the name findCachedFile accepts.
            val partFile = File(targetFile.path + ".download")
            var lastError: IOException? = null
            // A maxAttempts of zero or below still makes one attempt.
            for (attempt in 1..maxAttempts.coerceAtLeast(1)) {
                try {
                    cache.client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            throw IOException("HTTP ${response.code} for $type $url")
                        }
                        val body = response.body ?: throw IOException("Empty response for $url")
                        partFile.outputStream().use { out -> body.byteStream().copyTo(out) }
                    }
                    // An empty body is a failure, matching findCachedFile, which ignores empty
                    // files.
                    if (partFile.length() <= 0L) throw IOException("Empty file for $url")
                    // renameTo can fail onto an existing file, so the old copy is removed first.
                    targetFile.delete()
                    if (!partFile.renameTo(targetFile)) throw IOException("Cannot store $url")
                    return CacheMiss(url, targetFile.absolutePath)
                } catch (e: IOException) {
                    // Every failure removes the partial file, so no stale part is left behind.
                    partFile.delete()
                    lastError = e
                    // HTTP status, empty body and rename errors stop at once. Only network faults
                    // are retried.
                    if (!isTransientError(e)) break
                }
            }
            // The loop runs at least once and every failed pass sets lastError, so the fallback is
            // never used.
            throw lastError ?: IOException("Download failed")
        }

        /** Network faults that may pass: timeouts, unknown host, refused or reset connections. */
        @JvmStatic
        fun isTransientError(e: Exception): Boolean =
            e is InterruptedIOException || e is UnknownHostException || e is SocketException
    }
}
