package ad.schedule.cache;

import android.util.Log;

import com.brisara.player.player.AdMediaType;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

/**
 * Listener for ad playback events.
 */
public final class AdPlaybackListener implements Player.Listener {

    public final MediaRequest request;

    public AdPlaybackListener(MediaRequest request) {
        this.request = request;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Images are handed to the wrapper on state 3 (ready), videos only in onRenderedFirstFrame, so each
        // item is dispatched once and pendingItem is cleared first to stop a second dispatch.
        ExoPlayer host = request.player;
        if (playbackState == Player.STATE_READY) {
            AdPlaybackItem item = request.pendingItem;
            if (item != null && item.getMediaType() == AdMediaType.IMAGE) {
                request.pendingItem = null;
                request.onItemShown.invoke(item);
            }
        }
        if (playbackState == Player.STATE_ENDED) {
            AdPlaybackItem item = request.currentItem;
            // Only loops when the player is still on the item this request owns, so a state 4
            // (ended) from another item is not replayed.
            if (item != null && MediaRequest.isCurrentItem(item, host.getCurrentMediaItem())) {
                // seek back to the start of the current item and play it again
                host.seekTo(host.getCurrentMediaItemIndex(), 0L);
                host.prepare();
                host.setPlayWhenReady(true);
                // Returning here skips any later state handling for this event.
                return;
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        AdPlaybackItem item = request.pendingItem;
        if (item == null) return;
        if (item.getMediaType() == AdMediaType.VIDEO) {
            request.pendingItem = null;
            request.onItemShown.invoke(item);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        AdPlaybackItem item = request.currentItem;
        if (item == null) return;
        Log.e("DoohAdPlayer", "Playback error for " + item.getLocalPath() + ": " + error.getMessage());
        // Clearing pendingItem stops a later ready or ended event from dispatching an item that
        // has already failed.
        request.pendingItem = null;
        String reason = error.getMessage();
        // Error messages may be null, so a fixed reason is always passed to fail.
        if (reason == null) {
            reason = "Playback failed";
        }
        request.onPlaybackError.invoke(item, reason);
    }
}
