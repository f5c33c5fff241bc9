/*
 * Acts as one function object whose behaviour is picked by kind: kind 0 unlocks the Mutex payload,
 * kind 1 records the item the PlayerActivity payload now shows, and any other kind renders value
 * as text, giving "(this Collection)" when value is the payload itself.
 */
package app.wrap

import ad.schedule.cache.AdPlaybackItem
import android.os.SystemClock
import app.heartbeat.PersistClockState
import app.heartbeat.PlaybackSnapshot
import app.heartbeat.SequenceTracker
import com.brisara.player.DoohApplication
import com.brisara.player.ui.player.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class LambdaWrapper(
    private val kind: Int,
    private val payload: Any,
) : (Any?) -> Any {
    override operator fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                (payload as Mutex).unlock()
            }
            1 -> {
                val activity = payload as PlayerActivity
                val item = value as AdPlaybackItem

                val slotIndex = item.slotIndex
                val imageUrl = item.remoteImageUrl
                val bookingId = item.bookingId
                val mediaId = item.mediaId
                val status = item.playbackStatus
                // Each shown item takes the next sequence number, so the counter rises by one per
                // slot transition.
                val seq = SequenceTracker.sequenceCounter.incrementAndGet()

                val snapshot = PlaybackSnapshot(slotIndex, imageUrl, bookingId, mediaId, status, seq)
                SequenceTracker.snapshotRef.set(snapshot)

                // Persist the sequence once 100 slot transitions have passed since the last flush
                val lastPersisted = SequenceTracker.highWaterMark.get()
                // With highWaterMark 200, seq 300 triggers a flush and seq 299 does not; the mark
                // moves before the write is launched, so the next flush waits another 100
                // transitions.
                if (seq - lastPersisted >= 100L) {
                    val context = SequenceTracker.appContext
                    // Without an app context the mark stays put, so the flush is tried again on
                    // the next transition.
                    if (context != null) {
                        SequenceTracker.highWaterMark.set(seq)
                        CoroutineScope(Dispatchers.IO).launch { PersistClockState(context, seq, 0)(this) }
                    }
                }

                // Push immediately over WS — no heartbeat round-trip needed
                val wsClient = (activity.application as DoohApplication)
                    .container.realtimeClient
                val current = SequenceTracker.snapshotRef.get()
                // Slots below 1 and items with a blank image URL are not pushed.
                if (current.currentlyShowingSlot >= 1 && !current.currentlyShowingImage.isBlank()) {
                    wsClient.updateSlot(
                        current.currentlyShowingSlot, current.currentlyShowingBookingId, current.currentlyShowingMediaId,
                        wsClient.scheduleVersion.get().orEmpty(), SystemClock.elapsedRealtime(), null,
                    )
                    wsClient.sendSlotChanged()
                }
            }
            else -> return if (value === payload) "(this Collection)" else value.toString()
        }
        return Unit
    }
}
