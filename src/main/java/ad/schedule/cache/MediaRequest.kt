package ad.schedule.cache

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.io.File

/**
 * The ExoPlayer behind the player screen. [onPlaybackError] gets (item, reason) on a playback error,
 * [onItemShown] gets each item once it is on screen.
 */
class MediaRequest(
    context: Context,
    playerView: PlayerView,
    @JvmField val onPlaybackError: (Any?, Any?) -> Any?,
    @JvmField val onItemShown: (Any?) -> Any,
) {
    @JvmField
    val player: ExoPlayer = ExoPlayer.Builder(context).build()

    /** Set until the item is on screen. */
    @JvmField
    var pendingItem: AdPlaybackItem? = null

    @JvmField
    var currentItem: AdPlaybackItem? = null

    init {
        playerView.useController = false
        playerView.player = player
        player.addListener(AdPlaybackListener(this))
    }

    fun stop() {
        // Both items are cleared before the player stops, so listener callbacks during stop find
        // no item to report.
        pendingItem = null
        currentItem = null
        player.stop()
        player.clearMediaItems()
    }

    companion object {
        /** True when [current] plays the file of [item]. */
        @JvmStatic
        fun isCurrentItem(item: AdPlaybackItem, current: MediaItem?): Boolean =
            current?.localConfiguration?.uri == Uri.fromFile(File(item.localPath))
    }
}
