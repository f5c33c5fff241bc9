/*
 * Collects values from a flow into the player activity, and the kind passed to the constructor
 * decides how each value is read. With kind 0 a value is an ad item. Its local file is checked,
 * wrapped as an image or video media item and handed to the ExoPlayer held by the activity's
 * playback controller. Repeat-one is set when the schedule cache says the item should loop. With
 * any other kind a value is a screen state that picks which overlay is visible (loading, idle,
 * storage full, media unavailable or error text), whether playback stops and whether a heartbeat
 * is requested. The storage-full and media-unavailable branches publish a heartbeat snapshot
 * through SequenceTracker before they request the heartbeat.
 */
package app.schedule

import android.app.ActivityManager
import android.net.Uri
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import ad.schedule.cache.AdPlaybackItem
import ad.schedule.cache.ScheduleCache2
import app.heartbeat.PlaybackSnapshot
import app.heartbeat.SequenceTracker
import com.brisara.player.DoohApplication
import com.brisara.player.R
import com.brisara.player.player.AdMediaType
import com.brisara.player.ui.player.PlayerActivity
import com.brisara.player.device.ViewStyler
import java.io.File
import kotlinx.coroutines.flow.FlowCollector

/**
 * Kind 0 treats emitted values as ad items; every other kind treats them as screen states.
 */
class PlayerEventHandler(
    private val activity: PlayerActivity,
    private val kind: Int,
) : FlowCollector<Any?> {
    /**
     * Called once for each emitted value; for kind 0 a null item or a missing playback controller
     * returns without touching the player.
     */
    override suspend fun emit(value: Any?) {
        val activity = activity
        if (kind == 0) {
            val item = value as AdPlaybackItem? ?: return
            val request = activity.playbackController ?: return
            val player = request.player as ExoPlayer
            // Set before the existence check, so a missing file still leaves this item pending
            // while currentItem keeps the previous one.
            request.pendingItem = item

            val path = item.localPath
            val file = File(path)
            // A missing file goes to the controller's error path instead of the player, and
            // whatever media is already loaded stays in place.
            if (!file.exists()) {
                Log.e("DoohAdPlayer", "File does not exist: $path")
                request.onPlaybackError(item, "File not found")
                return
            }

            val uri = Uri.fromFile(file)
            val durationMs = item.contentDurationMs
            // A null content duration is passed as 0 to the loop decision.
            val loop = ScheduleCache2.shouldLoop(item, durationMs ?: 0L)
            val mediaType = item.mediaType
            // Only IMAGE and VIDEO produce a media item; any other media type throws from the else
            // branch.
            val mediaItem = when (mediaType) {
                AdMediaType.IMAGE -> {
                    // Image display time is held to at least one second: 400 ms becomes 1000,
                    // while 5000 stays 5000.
                    val duration = if (item.durationMs < 1000) 1000L else item.durationMs
                    MediaItem.Builder().setUri(uri).setImageDurationMs(duration).build()
                }
                AdMediaType.VIDEO -> {
                    // A null or blank MIME type falls back to video/mp4.
                    var mime = item.mimeType
                    if (mime != null) {
                        if (mime.isBlank()) {
                            mime = null
                        }
                        if (mime == null) mime = "video/mp4"
                    } else {
                        mime = "video/mp4"
                    }
                    MediaItem.Builder().setUri(uri).setMimeType(mime).build()
                }
                else -> throw NoWhenBranchMatchedException()
            }

            // Repeat mode is set before the new item is loaded, so a looping item restarts on its
            // own instead of ending.
            player.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
            // currentItem changes only once the file is found, and setMediaItem, prepare and play
            // then replace whatever was playing and start it at once.
            request.currentItem = item
            player.setMediaItem(mediaItem)
            player.prepare()
            player.play()
            return
        }

        // Singleton states are matched by equality, and PlayableState and LoadErrorState are
        // matched by type.
        val state = value
        when {
            state == LoadingState -> {
                val string = activity.getString(R.string.player_schedule_loading)
                activity.showLoading(string)
            }
            state == CachingImages -> {
                val string = activity.getString(R.string.player_caching_images)
                activity.showLoading(string)
            }
            state is PlayableState -> {
                // Clearing wasStopped lets the next IdleState request a heartbeat again.
                activity.wasStopped = false
                val b = activity.binding
                (b.loadingOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.idleOverlay as FrameLayout).visibility = View.GONE
                activity.hideStorageOverlay()
                (activity.binding.mediaUnavailableOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.errorText as TextView).visibility = View.GONE

                val application = activity.application as DoohApplication
                val schedule = application.getContainer().scheduleManager
                val version = schedule.version
                val client = application.getContainer().realtimeClient as com.brisara.player.data.realtime.ScreenHealthWebSocketClient
                // The version is written even when null, which clears any earlier value, but only
                // a non-null version is logged.
                client.scheduleVersion.set(version)
                if (version != null) {
                    Log.d("DoohSchedule", "Synced schedule version to WebSocket: $version")
                }
            }
            state == IdleState -> {
                // The snapshot is refreshed before playback stops.
                SequenceTracker.refreshSnapshot()
                activity.playbackController?.stop()
                // wasStopped makes the heartbeat fire once on entering idle, not on every repeated
                // IdleState.
                if (!activity.wasStopped) {
                    activity.wasStopped = true
                    ViewStyler.requestHeartbeat(activity)
                }
                (activity.binding.loadingOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.errorText as TextView).visibility = View.GONE
                activity.hideStorageOverlay()
                activity.hideMediaUnavailable()

                val b = activity.binding
                val title = b.idleTitle as TextView
                val accent = activity.getString(R.string.player_idle_title_accent)
                val text = activity.getString(R.string.player_idle_title, accent)
                val spannable = SpannableString(text)
                // The accent is styled only if the formatted title contains it; an index of -1
                // leaves the title as plain text.
                val index = text.indexOf(accent)
                if (index >= 0) {
                    // Span sizes are dp scaled to pixels: at density 2.0 the three values become
                    // 6.5, 7 and 14 px.
                    val density = activity.resources.displayMetrics.density
                    spannable.setSpan(
                        AccentSpan(
                            activity.getColor(R.color.idle_title_accent),
                            activity.getColor(R.color.idle_underline),
                            3.25f * density,
                            3.5f * density,
                            7.0f * density,
                        ),
                        index,
                        index + accent.length,
                        android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                title.text = spannable

                (activity.binding.idleOverlay as FrameLayout).visibility = View.VISIBLE
                // The idle, storage-full and media-unavailable screens all add the keep-screen-on
                // flag.
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            state == StorageFullState -> {
                activity.playbackController?.stop()
                // The idle snapshot is copied with the reason storage_full, the current sequence
                // counter and 15, then published.
                SequenceTracker.snapshotRef.set(
                    PlaybackSnapshot.copy(SequenceTracker.idleSnapshot, "storage_full", SequenceTracker.sequenceCounter.get(), 15)
                )
                // storageShown limits the heartbeat to the first storage-full state it sees.
                if (!activity.storageShown) {
                    activity.storageShown = true
                    ViewStyler.requestHeartbeat(activity)
                }
                (activity.binding.loadingOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.errorText as TextView).visibility = View.GONE
                (activity.binding.idleOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.storageFullOverlay as FrameLayout).visibility = View.VISIBLE
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            state == MediaUnavailableState -> {
                activity.playbackController?.stop()
                SequenceTracker.snapshotRef.set(
                    PlaybackSnapshot.copy(SequenceTracker.idleSnapshot, "media_unavailable", SequenceTracker.sequenceCounter.get(), 15)
                )
                // Unlike idle and storage full, media unavailable requests a heartbeat every time
                // it is emitted.
                ViewStyler.requestHeartbeat(activity)
                (activity.binding.loadingOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.errorText as TextView).visibility = View.GONE
                (activity.binding.idleOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.storageFullOverlay as FrameLayout).visibility = View.GONE
                (activity.binding.mediaUnavailableOverlay as FrameLayout).visibility = View.VISIBLE
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            else -> {
                // Any value outside the known states throws, so the upstream flow may only send
                // these types.
                if (state !is LoadErrorState) throw NoWhenBranchMatchedException()
                // An expired session tears the screen down: it cancels the pending overlay hide,
                // leaves lock task mode if active, stops playback, notifies the exit and finishes
                // the activity.
                if (state.isSessionExpired) {
                    activity.mainHandler.removeCallbacks(activity.hideOverlayTask)
                    try {
                        if (!activity.isFinishing) {
                            val manager = activity.getSystemService(ActivityManager::class.java)
                            if (manager != null && manager.lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE) {
                                activity.stopLockTask()
                            }
                        }
                    } catch (ignored: SecurityException) {
                        // Leaving lock task mode is not permitted here
                    }
                    activity.playbackController?.stop()
                    ViewStyler.notifyExit(activity, null)
                    activity.finish()
                } else {
                    // When the view model already holds a playback state, a load error only hides
                    // overlays and playback continues; otherwise playback pauses and the message
                    // is shown.
                    if (activity.viewModel.playbackState.value != null) {
                        (activity.binding.loadingOverlay as FrameLayout).visibility = View.GONE
                        (activity.binding.idleOverlay as FrameLayout).visibility = View.GONE
                        activity.hideStorageOverlay()
                        (activity.binding.errorText as TextView).visibility = View.GONE
                    } else {
                        val req = activity.playbackController
                        if (req != null) {
                            val player = req.player as ExoPlayer
                            // setPlayWhenReady(false) pauses the player but keeps the player and
                            // its loaded item.
                            player.setPlayWhenReady(false)
                        }
                        val message = state.message
                        (activity.binding.loadingOverlay as FrameLayout).visibility = View.GONE
                        (activity.binding.idleOverlay as FrameLayout).visibility = View.GONE
                        activity.hideStorageOverlay()
                        activity.hideMediaUnavailable()
                        (activity.binding.errorText as TextView).text = message
                        (activity.binding.errorText as TextView).visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
