package a4;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

/**
 * Views of the player screen (layout activity_player), bound by PlayerActivity and read under
 * these names by PlayerEventHandler.
 */
public final class LoginFormBinding {
    public final FrameLayout root;
    /** R.id.playerErrorMessage */
    public final TextView errorText;
    /** R.id.playerIdleOverlay */
    public final FrameLayout idleOverlayOrSettings;
    /** R.id.playerIdleTitle */
    public final TextView idleTitle;
    public final TextView playerLoadingMessage;
    /** R.id.playerLoadingOverlay */
    public final FrameLayout loadingOverlayOrStore;
    /** R.id.playerMediaUnavailableOverlay */
    public final FrameLayout mediaUnavailableOverlay;
    /** R.id.playerStorageOverlay */
    public final FrameLayout storageFullOverlay;
    public final PlayerView playerView;

    public LoginFormBinding(FrameLayout root, TextView errorText, FrameLayout idleOverlayOrSettings, TextView idleTitle, TextView playerLoadingMessage, FrameLayout loadingOverlayOrStore, FrameLayout mediaUnavailableOverlay, FrameLayout storageFullOverlay, PlayerView playerView) {
        this.root = root;
        this.errorText = errorText;
        this.idleOverlayOrSettings = idleOverlayOrSettings;
        this.idleTitle = idleTitle;
        this.playerLoadingMessage = playerLoadingMessage;
        this.loadingOverlayOrStore = loadingOverlayOrStore;
        this.mediaUnavailableOverlay = mediaUnavailableOverlay;
        this.storageFullOverlay = storageFullOverlay;
        this.playerView = playerView;
    }

    public FrameLayout getRoot() {
        return root;
    }

    // The names PlayerActivity reads for the same views.
    public FrameLayout getPlayerLoadingOverlay() {
        return loadingOverlayOrStore;
    }

    public FrameLayout getPlayerStorageOverlay() {
        return storageFullOverlay;
    }

    public FrameLayout getPlayerMediaUnavailableOverlay() {
        return mediaUnavailableOverlay;
    }

    public TextView getPlayerErrorMessage() {
        return errorText;
    }
}
