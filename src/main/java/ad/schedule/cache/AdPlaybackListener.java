package ad.schedule.cache;

import android.util.Log;

import com.brisara.player.player.AdMediaType;
import engine.PlayerHost;
import media.PlaybackError;
import media.PlayerListener;

/**
 * Listener for ad playback events.
 */
public final class AdPlaybackListener implements PlayerListener {

    public final MediaRequest request;

    public AdPlaybackListener(MediaRequest request) {
        this.request = request;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Images are handed to the wrapper on state 3 (ready), videos only in onEnded, so each
        // item is dispatched once and pendingItem is cleared first to stop a second dispatch.
        PlayerHost host = request.player;
        if (playbackState == 3) {
            AdPlaybackItem item = request.pendingItem;
            if (item != null && item.getMediaType() == AdMediaType.IMAGE) {
                request.pendingItem = null;
                request.wrapper.dispatch(item);
            }
        }
        if (playbackState == 4) {
            AdPlaybackItem item = request.currentItem;
            // Only loops when the player is still on the item this request owns, so a state 4
            // (ended) from another item is not replayed.
            if (item != null && MediaRequest.isCurrentItem(item, host.getCurrentMediaKey())) {
                // seek back to the start of the current item and play it again
                host.seekReset(host.getCurrentIndex(), 0L, false);
                host.prepareMedia();
                host.setPlayerState(1, true);
                // Returning here skips any later state handling for this event.
                return;
            }
        }
    }

    @Override
    public final void onEnded() {
        AdPlaybackItem item = request.pendingItem;
        if (item == null) return;
        if (item.getMediaType() == AdMediaType.VIDEO) {
            request.pendingItem = null;
            request.wrapper.dispatch(item);
        }
    }

    @Override
    public final void onError(PlaybackError error) {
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
        request.switchLambda.fail(item, reason);
    }
}
